package com.quavotro.norlanix

import android.content.Intent
import android.graphics.Color
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.quavotro.norlanix.stubs.Host
import io.mockk.every
import io.mockk.mockkObject
import io.mockk.unmockkAll
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.net.Socket
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReceiveScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val context get() = TestData.context

    @Before fun openReceive() {
        Host.start()
        // This machine has no site-local address: the lookup points at this machine.
        mockkObject(LocalNetwork)
        every { LocalNetwork.findLocalIp() } returns "127.0.0.1"
        // Moves the clock past the splash so the home choices exist.
        rule.mainClock.advanceTimeBy(3_200)
        rule.onNodeWithText("Recibir").performClick()
        rule.waitForIdle()
    }

    @After fun unmock() = unmockkAll()

    /**
     * Transfers run on their own threads, so the screen is polled for up to 10 s for the text,
     * matched as a substring.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** The session that the QR on the screen holds, read from a picture of the screen. */
    private fun scannedSession(): SessionInfo {
        // boundsInWindow is in window pixels, the same coordinates as the screenshot.
        val qr = rule.onNodeWithTag("qr").assertIsDisplayed().fetchSemanticsNode().boundsInWindow
        val shot = TestData.screenshot(rule.activity)
        val pixels = IntArray(shot.width * shot.height).also { shot.getPixels(it, 0, shot.width, 0, 0, shot.width, shot.height) }
        // Inside the rounded corners, the crop is the code and its white quiet zone alone.
        val inset = (16 * rule.activity.resources.displayMetrics.density).toInt()
        val code = RGBLuminanceSource(shot.width, shot.height, pixels)
            .crop(qr.left.toInt() + inset, qr.top.toInt() + inset, qr.width.toInt() - 2 * inset, qr.height.toInt() - 2 * inset)
        // The pure-barcode hint tells the reader the cropped image holds only the code.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(code)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
        // !! fails the test when the decoded text is not a valid session string.
        return SessionQr.parse(text)!!
    }

    private fun sendAndWait(session: SessionInfo, items: List<ShareItem>, until: String) {
        // The sender's own events are ignored; progress is judged from the receiver's screen text.
        FileSender.send(context, items, session) {}
        waitFor(until)
    }

    private fun savedNames(relativePath: String): List<String> =
        context.contentResolver.query(
            MediaStore.Files.getContentUri("external"), arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.IS_PENDING),
            "${MediaStore.MediaColumns.RELATIVE_PATH} = ?", arrayOf(relativePath), null,
        )!!.use { c -> generateSequence { if (c.moveToNext()) c.getString(0).also { assertEquals(0, c.getInt(1)) } else null }.toList() }

    @Test fun theQrOnScreenLetsASenderDeliverFilesThatAreListedAndOpen() {
        val session = scannedSession()
        assertEquals("127.0.0.1", session.host)
        // A real PNG so the item can be drawn as a picture; the PDF is just zero bytes.
        val image = TestData.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "sunset.png", "image/png", TestData.png(Color.RED))
        val doc = TestData.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "minutes.pdf", "application/pdf", ByteArray(900))
        val items = MediaLibrary.fromPicked(context, listOf(image, doc))
        sendAndWait(session, items, "2 archivos recibidos")
        rule.onNodeWithText("sunset.png").assertExists()
        // The two items land in different folders by type: pictures under Pictures, the PDF under
        // Download.
        assertEquals(listOf("sunset.png"), savedNames("${Environment.DIRECTORY_PICTURES}/NorlaNix"))
        assertEquals(listOf("minutes.pdf"), savedNames("${Environment.DIRECTORY_DOWNLOADS}/NorlaNix"))

        rule.onNodeWithText("minutes.pdf").performClick()
        // Tapping a received item starts a viewer intent, which the shadow records instead of
        // launching.
        val opened = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("application/pdf", opened.type)
        assertTrue(opened.data.toString().startsWith(MediaStore.Downloads.EXTERNAL_CONTENT_URI.toString()))
        // The read grant lets the viewer open the MediaStore URI.
        assertTrue(opened.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test fun aSenderWithAWrongTokenIsRefusedAndNothingIsSaved() {
        // Same address and port as the screen's QR, with only the token replaced.
        val session = scannedSession().copy(token = UUID.randomUUID().toString())
        val doc = TestData.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "minutes.pdf", "application/pdf", ByteArray(900))
        sendAndWait(session, MediaLibrary.fromPicked(context, listOf(doc)), "Conexión rechazada")
        assertEquals(emptyList<String>(), savedNames("${Environment.DIRECTORY_DOWNLOADS}/NorlaNix"))
    }

    @Test fun aTransferCutShortLeavesNoHalfWrittenFile() {
        val session = scannedSession()
        // Speaks the wire format by hand: the token as UTF, one reply byte where 1 means accepted,
        // then file count, name, declared size and body.
        Socket(session.host, session.port).use { socket ->
            val out = DataOutputStream(socket.getOutputStream())
            out.writeUTF(session.token)
            out.flush()
            assertEquals(1, DataInputStream(socket.getInputStream()).readByte().toInt())
            out.writeInt(1)
            out.writeUTF("cut.pdf")
            // Declares 1000 bytes but sends only 100 before the socket closes.
            out.writeLong(1000)
            out.write(ByteArray(100))
            out.flush()
        }
        waitFor("Recepción interrumpida")
        assertEquals(emptyList<String>(), savedNames("${Environment.DIRECTORY_DOWNLOADS}/NorlaNix"))
        // Beyond having no MediaStore row, no partial file may remain under
        // filesDir/media/Download/NorlaNix.
        assertEquals(emptyList<String>(), File(context.filesDir, "media/Download/NorlaNix").list().orEmpty().toList())
    }
}
