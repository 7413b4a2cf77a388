/*
 * Drives the sending screen end to end: setup selects two documents and reaches the scan screen,
 * and each test scans a session string pointing at a local port. One test sends to a real
 * FileReceiver in the same process and reads the saved bytes back from MediaStore, one uses a
 * token the receiver refuses, and one cancels against a socket that accepts but never answers.
 */
package com.quavotro.norlanix

import android.app.Application
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.quavotro.norlanix.stubs.Host
import java.net.InetAddress
import java.net.ServerSocket
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SendingScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val token = UUID.randomUUID().toString()
    /**
     * Built on first use; start() returns the port it listens on.
     */
    private val receiver by lazy { FileReceiver(TestData.context, token) {} }
    /**
     * The two contents follow different byte patterns, so a swapped or truncated file fails
     * assertArrayEquals.
     */
    private val first = ByteArray(3000) { (it % 251).toByte() }
    private val second = ByteArray(5000) { (it % 7).toByte() }

    @Before fun selectTwoDocuments() {
        Host.start()
        shadowOf(TestData.context as Application).grantPermissions(*mediaPermissions(), android.Manifest.permission.CAMERA)
        TestData.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "first.pdf", "application/pdf", first)
        TestData.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "second.txt", "text/plain", second)
        rule.mainClock.advanceTimeBy(3_200)
        rule.onNodeWithText("Enviar").performClick()
        // Documentos may need scrolling into view in the tab row.
        rule.onNodeWithText("Documentos").performScrollTo().performClick()
        waitFor("second.txt")
        rule.onNodeWithText("first.pdf").performClick()
        rule.onNodeWithText("second.txt").performClick()
        rule.onNodeWithText("Enviar").performClick()
        rule.onNodeWithText("Escanear QR").assertIsDisplayed()
    }

    @After fun stop() = receiver.stop()

    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun sendsBothItemsToTheReceiverAndFinishes() {
        TestData.scan(rule.activity, SessionQr.build(token, "127.0.0.1", receiver.start()))
        waitFor("¡Listo! 2 archivos enviados")
        // 3000 + 5000 = 8000 bytes, shown as done of total.
        rule.onNodeWithText("${MediaLibrary.formatSize(8000)} de ${MediaLibrary.formatSize(8000)}").assertIsDisplayed()
        // Sender and receiver share this process and its MediaStore; the relative path filter must
        // match exactly the two received copies, giving a map from name to row id.
        val saved = TestData.context.contentResolver.query(
            MediaStore.Downloads.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME),
            "${MediaStore.MediaColumns.RELATIVE_PATH} = ?", arrayOf("Download/NorlaNix"), null,
        )!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(1) to c.getLong(0) else null }.toMap()
        }
        assertEquals(setOf("first.pdf", "second.txt"), saved.keys)
        // Reads a saved row's content back through its id URI.
        fun bytes(id: Long) = TestData.context.contentResolver
            .openInputStream(android.content.ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, id))!!.use { it.readBytes() }
        assertArrayEquals(first, bytes(saved.getValue("first.pdf")))
        assertArrayEquals(second, bytes(saved.getValue("second.txt")))
        // The finish button returns to home.
        rule.onNodeWithText("Volver al inicio").performClick()
        rule.onNodeWithText("Recibir").assertIsDisplayed()
    }

    @Test fun aWrongTokenEndsInTheReceiversRefusal() {
        // Points at the real receiver but with a fresh token it does not hold.
        TestData.scan(rule.activity, SessionQr.build(UUID.randomUUID().toString(), "127.0.0.1", receiver.start()))
        waitFor("El receptor rechazó la conexión")
    }

    @Test fun cancelEndsTheSend() {
        // A server that accepts and stays silent keeps the sender from finishing, so cancel is
        // pressed mid-send.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            silent.soTimeout = 10_000
            TestData.scan(rule.activity, SessionQr.build(token, "127.0.0.1", silent.localPort))
            rule.onNodeWithText("Conectando…").assertIsDisplayed()
            // The connection stays open while cancel is pressed.
            silent.accept().use {
                rule.onNodeWithText("Cancelar").performClick()
                waitFor("Envío cancelado")
            }
        }
    }
}
