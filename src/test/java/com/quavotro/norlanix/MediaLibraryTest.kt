/*
 * Pins MediaLibrary against rows that TestData writes into the Robolectric MediaStore: which
 * documents and audio rows the loaders keep, how picked URIs fall back when the resolver gives no
 * metadata, and the exact output of the size, extension and MIME helpers at their boundaries.
 */
package com.quavotro.norlanix

import android.net.Uri
import android.provider.MediaStore
import com.quavotro.norlanix.stubs.Host
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaLibraryTest {
    private val context get() = TestData.context

    @Before fun start() = Host.start()

    @Test fun loadDocumentsKeepsOnlyTheListedTypesAndSkipsEmptyRows() {
        TestData.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "a.pdf", "application/pdf", ByteArray(10))
        TestData.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "b.zip", "application/zip", ByteArray(10))
        TestData.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "empty.txt", "text/plain", ByteArray(0))
        TestData.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "c.apk", "application/vnd.android.package-archive", ByteArray(10))
        TestData.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "d.png", "image/png", ByteArray(10))
        // Kept are the PDF and the ZIP; the text file goes for its zero size, the APK for its
        // type, and the PNG because it sits in the Images collection, not Downloads.
        assertEquals(setOf("a.pdf", "b.zip"), MediaLibrary.loadDocuments(context).map { it.name }.toSet())
    }

    @Test fun loadAudioTakesMusicOrAnAudioType() {
        TestData.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.bin", "application/octet-stream", ByteArray(10)) {
            put(MediaStore.Audio.Media.IS_MUSIC, 1)
        }
        TestData.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "voice.m4a", "audio/mp4", ByteArray(10))
        TestData.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "ring.ogg", "application/ogg", ByteArray(10))
        // song.bin stays only through IS_MUSIC = 1 and voice.m4a through its audio/ type; ring.ogg
        // has neither and is dropped.
        assertEquals(setOf("song.bin", "voice.m4a"), MediaLibrary.loadAudio(context).map { it.name }.toSet())
    }

    @Test fun fromPickedFallsBackWithoutNameSizeOrTypeAndDropsWhatCannotOpen() {
        val file = File(context.cacheDir, "x").apply { writeBytes(ByteArray(123)) }
        val picked = MediaLibrary.fromPicked(context, listOf(Uri.fromFile(file), Uri.fromFile(File(context.cacheDir, "missing"))))
        // Name and type come from the fallbacks "archivo" and application/octet-stream, while the
        // size, 123, matches the bytes written; the kind is DOCUMENT.
        assertEquals(listOf(ShareItem("archivo", 123, Uri.fromFile(file), ItemKind.DOCUMENT, "application/octet-stream")), picked)
    }

    @Test fun formatSizeExtOfAndMimeForAtTheirBoundaries() {
        // Units switch at 1024: 1023 stays in bytes, 1024 becomes "1 KB"; KB shows no decimals, MB
        // one, GB two.
        assertEquals("1023 B", MediaLibrary.formatSize(1023))
        assertEquals("1 KB", MediaLibrary.formatSize(1024))
        assertEquals("1.0 MB", MediaLibrary.formatSize(1024L * 1024))
        assertEquals("1.00 GB", MediaLibrary.formatSize(1024L * 1024 * 1024))
        assertEquals("JPEG", MediaLibrary.extOf("photo.jpeg"))
        // extOf uppercases only what follows the last dot and gives "" when there is no dot;
        // mimeFor ignores the extension's case.
        assertEquals("GZ", MediaLibrary.extOf("a.tar.gz"))
        assertEquals("", MediaLibrary.extOf("README"))
        assertEquals("application/pdf", MediaLibrary.mimeFor("Report.PDF"))
        assertEquals("application/octet-stream", MediaLibrary.mimeFor("noext"))
    }
}
