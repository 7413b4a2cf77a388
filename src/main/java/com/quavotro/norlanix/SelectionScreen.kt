/*
 * Holds the Screen flow and the state that the screens share: the selection, the scanned session,
 * the transfer in progress, the received files and the toast message. SPLASH hands over to HOME,
 * whose two buttons open SELECT and RECEIVE.
 */
package com.quavotro.norlanix

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SelectionScreen() {
    var screen by remember { mutableStateOf(Screen.SPLASH) }
    val selected = remember { mutableStateMapOf<String, ShareItem>() }
    var session by remember { mutableStateOf<SessionInfo?>(null) }
    var transfer by remember { mutableStateOf(TransferUi()) }
    val received = remember { mutableStateListOf<ReceivedFile>() }
    var toast by remember { mutableStateOf<String?>(null) }
    val goHome = { transfer = TransferUi(); screen = Screen.HOME }

    // The splash draws its own AppBackground.
    if (screen == Screen.SPLASH) return SplashScreen(onFinished = { screen = Screen.HOME })
    AppBackground {
        when (screen) {
            Screen.SPLASH -> Unit
            Screen.HOME -> HomeScreen(onSend = { screen = Screen.SELECT }, onReceive = { screen = Screen.RECEIVE })
            Screen.SELECT -> SelectScreen(selected, onBack = goHome, onNext = { screen = Screen.SCAN })
            Screen.SCAN -> ScanScreen(
                onBack = { screen = Screen.SELECT },
                onSession = { session = it; transfer = TransferUi(Phase.CONNECTING); screen = Screen.SENDING },
                onToast = { toast = it },
            )
            Screen.SENDING -> session?.let { s ->
                SendingScreen(
                    items = remember { selected.values.toList() },
                    session = s,
                    transfer = transfer,
                    onEvent = { transfer = transfer.on(it) },
                    onHome = { selected.clear(); session = null; goHome() },
                )
            }
            Screen.RECEIVE -> ReceiveScreen(
                received = received,
                transfer = transfer,
                onEvent = { e ->
                    transfer = transfer.on(e)
                    if (e is TransferEvent.FileSaved) received += e.file
                    if (e is TransferEvent.Error) toast = e.message
                },
                onBack = goHome,
                onToast = { toast = it },
            )
        }
        ToastHost(toast) { toast = null }
    }
}

/** The TransferUi after one event: Progress runs, Finished is done, Error failed. */
internal fun TransferUi.on(e: TransferEvent): TransferUi = when (e) {
    is TransferEvent.Progress -> copy(
        phase = Phase.RUNNING, fileName = e.fileName, fileIndex = e.fileIndex, fileCount = e.fileCount,
        fileFraction = e.fraction, bytesDone = e.bytesDone, totalBytes = e.totalBytes, bytesPerSecond = e.bytesPerSecond,
    )
    is TransferEvent.Finished -> copy(
        phase = Phase.DONE, fileCount = e.fileCount, bytesDone = e.totalBytes, totalBytes = e.totalBytes, elapsedMs = e.millis,
    )
    is TransferEvent.Error -> copy(phase = Phase.FAILED, message = e.message)
    is TransferEvent.FileSaved -> this
}

/** A screen's header: back button, title and optional actions on the right. */
@Composable
internal fun Header(title: String, onBack: () -> Unit, actions: @Composable () -> Unit = {}) {
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        CircleIconButton(Glyph.BACK, onBack, Modifier.semantics { contentDescription = "Atrás" })
        Text(title, Modifier.weight(1f), color = Mc.text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        actions()
    }
}

@Composable
internal fun HomeScreen(onSend: () -> Unit, onReceive: () -> Unit) {
    Column(
        Modifier.fillMaxSize().statusBarsPadding().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        McLogo(140.dp)
        Spacer(Modifier.height(16.dp))
        Text("Comparte archivos con el teléfono de al lado", color = Mc.textDim, fontSize = 14.sp)
        Spacer(Modifier.height(40.dp))
        GradientButton("Enviar", Modifier.fillMaxWidth(), colors = Mc.sendGrad, glyph = Glyph.SEND, onClick = onSend)
        Spacer(Modifier.height(16.dp))
        GradientButton("Recibir", Modifier.fillMaxWidth(), colors = Mc.recvGrad, glyph = Glyph.RECEIVE, onClick = onReceive)
    }
}
