/*
 * Reaches the scan screen as a user would, by granting permissions, installing one app, passing
 * the splash, choosing that app and pressing send, then feeds text straight into the scanner's
 * callback through TestData.scan. A valid session moves on to sending and connects to the encoded
 * port; any other text leaves scanning running.
 */
package com.quavotro.norlanix

import android.app.Application
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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
        // The app list loads asynchronously, so the test waits for Maps to appear.
        rule.waitUntil(5_000) { rule.onAllNodes(androidx.compose.ui.test.hasText("Maps")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Maps").performClick()
        // This second Enviar is the select screen's send button, enabled now that one app is
        // chosen.
        rule.onNodeWithText("Enviar").performClick()
        rule.onNodeWithText("Escanear QR").assertIsDisplayed()
    }

    @Test fun aSessionQrGoesOnToSendingWithThatSession() {
        // Ephemeral loopback port with a backlog of 1; soTimeout makes accept throw after 10 s
        // instead of hanging if the sender never connects.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            server.soTimeout = 10_000
            val token = UUID.randomUUID().toString()
            TestData.scan(rule.activity, SessionQr.build(token, "127.0.0.1", server.localPort))
            rule.onNodeWithText("Enviando").assertIsDisplayed()
            // The first thing the sender writes is the token as a UTF string.
            server.accept().use { assertEquals(token, DataInputStream(it.getInputStream()).readUTF()) }
        }
    }

    @Test fun anyOtherTextShowsAToastAndScanningGoesOn() {
        // A URL is readable QR text but not a session string.
        TestData.scan(rule.activity, "https://example.com")
        rule.onNodeWithText("QR no válido").assertIsDisplayed()
        rule.onNodeWithText("Escanear QR").assertIsDisplayed()
    }
}
