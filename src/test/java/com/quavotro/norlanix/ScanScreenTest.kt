package com.quavotro.norlanix

import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.quavotro.norlanix.stubs.Host
import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Before fun openScan() {
        Host.start()
        shadowOf(TestData.context as Application).grantPermissions(*mediaPermissions(), android.Manifest.permission.CAMERA)
        TestData.installApp("com.example.maps", "Maps", 3000)
        rule.mainClock.advanceTimeBy(3_200)
        rule.onNodeWithText("Enviar").performClick()
        rule.waitUntil(5_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Maps")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Maps").performClick()
        rule.onNodeWithText("Enviar").performClick()
        rule.onNodeWithText("Escanear QR").assertIsDisplayed()
    }

    /** The camera is the device: hand the text to the scanner view's own decode callback. */
    private fun decode(text: String) {
        val scanner = find(rule.activity.window.decorView)!!
        val field = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }
        val callback = field.get(scanner.barcodeView) as BarcodeCallback
        rule.runOnUiThread { callback.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null)) }
    }

    private fun find(v: View): DecoratedBarcodeView? = when (v) {
        is DecoratedBarcodeView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }

    @Test fun aSessionQrGoesOnToSendingWithThatSession() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            server.soTimeout = 10_000
            val token = UUID.randomUUID().toString()
            decode(SessionQr.build(token, "127.0.0.1", server.localPort))
            rule.onNodeWithText("Enviando").assertIsDisplayed()
            server.accept().use { assertEquals(token, DataInputStream(it.getInputStream()).readUTF()) }
        }
    }

    @Test fun anyOtherTextShowsAToastAndScanningGoesOn() {
        decode("https://example.com")
        rule.onNodeWithText("QR no válido").assertIsDisplayed()
        rule.onNodeWithText("Escanear QR").assertIsDisplayed()
    }
}
