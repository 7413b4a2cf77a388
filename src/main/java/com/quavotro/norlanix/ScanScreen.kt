/*
 * SCAN: the zxing scanner view inside Compose, decoding continuously and following the lifecycle.
 * A decoded text that SessionQr.parse accepts goes on to SENDING; anything else shows a toast and
 * scanning goes on. The torch button switches the scanner's torch.
 */
package com.quavotro.norlanix

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.DecoratedBarcodeView

@Composable
internal fun ScanScreen(onBack: () -> Unit, onSession: (SessionInfo) -> Unit, onToast: (String) -> Unit) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val session by rememberUpdatedState(onSession)
    val toast by rememberUpdatedState(onToast)
    var torch by remember { mutableStateOf(false) }
    val scanner = remember {
        DecoratedBarcodeView(context).apply {
            setStatusText("")
            decodeContinuous(BarcodeCallback { result ->
                val info = SessionQr.parse(result.text ?: "")
                if (info != null) session(info) else toast("QR no válido")
            })
        }
    }
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) scanner.resume()
    }
    LaunchedEffect(Unit) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            camera.launch(Manifest.permission.CAMERA)
        }
    }
    DisposableEffect(lifecycle, scanner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) scanner.resume()
            if (event == Lifecycle.Event.ON_PAUSE) scanner.pause()
        }
        lifecycle.addObserver(observer)
        ScannerDisposable(lifecycle, observer, scanner)
    }

    Column(Modifier.fillMaxSize()) {
        Header("Escanear QR", onBack) {
            CircleIconButton(Glyph.FLASH, {
                torch = !torch
                if (torch) scanner.setTorchOn() else scanner.setTorchOff()
            }, Modifier.semantics { contentDescription = "Linterna" }, active = torch)
        }
        Box(Modifier.fillMaxWidth().padding(24.dp).aspectRatio(1f).clip(RoundedCornerShape(28.dp))) {
            AndroidView(factory = { scanner }, modifier = Modifier.fillMaxSize())
        }
        Text(
            "Apunta al código QR que muestra el teléfono que recibe",
            Modifier.fillMaxWidth().padding(horizontal = 32.dp).align(Alignment.CenterHorizontally),
            color = Mc.textDim, fontSize = 14.sp, textAlign = TextAlign.Center,
        )
    }
}
