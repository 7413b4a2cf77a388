/*
 * Runs FileSender against a real FileReceiver on loopback and checks the sender's last event: a
 * file whose bytes differ from its listed size must fail, and a zero-byte file must finish. It
 * also pins the order in which TransferUi.overall picks its source: the DONE phase first, then
 * bytes, then file position, then the current file's fraction alone.
 */
package com.quavotro.norlanix

import android.os.Looper
import android.provider.MediaStore
import com.quavotro.norlanix.stubs.Host
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TransferTest {
    private val context get() = TestData.context

    @Before fun start() = Host.start()

    /** Sends [items] to a real FileReceiver on this machine and returns the sender's last event. */
    private fun send(items: List<ShareItem>): TransferEvent {
        val token = UUID.randomUUID().toString()
        val receiver = FileReceiver(context, token) {}
        val events = mutableListOf<TransferEvent>()
        try {
            // receiver.start() returns the listening port.
            FileSender.send(context, items, SessionInfo(token, "127.0.0.1", receiver.start())) { events += it }
            val until = System.currentTimeMillis() + 10_000
            // Polls for up to 10 s for a terminal event; idling the main looper lets callbacks
            // queued there run while this thread waits.
            while (events.none { it is TransferEvent.Finished || it is TransferEvent.Error } && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        } finally {
            // The receiver is stopped even on failure so its port and thread do not outlive the
            // call.
            receiver.stop()
        }
        // last() throws if no event arrived at all.
        return events.last()
    }

    private fun item(name: String, bytes: Int, listed: Long): ShareItem {
        // The bytes written can differ from the listed size the item claims.
        val uri = TestData.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, name, "text/plain", ByteArray(bytes))
        return ShareItem(name, listed, uri, ItemKind.DOCUMENT, "text/plain")
    }

    @Test fun aFileLongerOrShorterThanItsListedSizeFailsTheSend() {
        // 200 bytes listed as 100: the sender finds more data than it promised.
        val longer = send(listOf(item("grew.txt", 200, 100))) as TransferEvent.Error
        assertTrue(longer.message, longer.message.contains("grew.txt cambió mientras se enviaba"))
        // 100 bytes listed as 200: the content ends early.
        val shorter = send(listOf(item("shrank.txt", 100, 200))) as TransferEvent.Error
        assertTrue(shorter.message, shorter.message.contains("Tamaño inconsistente en shrank.txt"))
    }

    @Test fun aZeroByteItemIsSent() {
        // millis is zeroed because elapsed time varies between runs.
        assertEquals(TransferEvent.Finished(1, 0), (send(listOf(item("empty.txt", 0, 0))) as TransferEvent.Finished).copy(millis = 0))
    }

    @Test fun overallTakesDoneThenBytesThenFilesThenTheFileFraction() {
        // DONE gives 1 whatever the byte counts.
        assertEquals(1f, TransferUi(Phase.DONE, bytesDone = 1, totalBytes = 10).overall)
        assertEquals(0.25f, TransferUi(Phase.RUNNING, bytesDone = 25, totalBytes = 100).overall)
        // 150 of 100 is capped at 1.
        assertEquals(1f, TransferUi(Phase.RUNNING, bytesDone = 150, totalBytes = 100).overall)
        // The expected 0.375 equals (2 − 1 + 0.5) / 4, a one-based file index plus the current
        // file's fraction.
        assertEquals(0.375f, TransferUi(Phase.RUNNING, fileIndex = 2, fileCount = 4, fileFraction = 0.5f).overall)
        // With no byte or file counts set, the fraction alone is the result.
        assertEquals(0.5f, TransferUi(Phase.RUNNING, fileFraction = 0.5f).overall)
    }
}
