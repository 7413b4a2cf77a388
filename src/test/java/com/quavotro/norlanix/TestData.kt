/*
 * Builds fixtures in the Robolectric environment: shadow-installed apps backed by an APK file of a
 * chosen size, solid-colour PNG bytes, MediaStore rows with real content, window screenshots and
 * simulated scans. scan only works while the scanner view is on screen; fill seeds the set whose
 * names and sizes SelectScreenTest counts on.
 */
package com.quavotro.norlanix

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import java.io.ByteArrayOutputStream
import java.io.File
import org.robolectric.Shadows.shadowOf

/** Apps and MediaStore rows for the tests, made through the same resolver the app uses. */
object TestData {
    /**
     * A getter, so it is read afresh on each use.
     */
    val context: Context get() = ApplicationProvider.getApplicationContext()

    fun installApp(packageName: String, label: String, size: Int) {
        // The file's length is the size the select screen shows for the app, 3000 bytes for Maps.
        val apk = File(context.cacheDir, "$packageName.apk").apply { writeBytes(ByteArray(size)) }
        val info = ApplicationInfo().apply {
            this.packageName = packageName
            sourceDir = apk.path
            // A non-localized label gives the app its name with no string resource.
            nonLocalizedLabel = label
        }
        // The PackageInfo and its ApplicationInfo must name the same package.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = info })
    }

    fun png(color: Int): ByteArray {
        // 64 by 48 in one colour, so any sampled pixel shows that colour; PNG ignores the quality
        // argument.
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** A picture of the activity's whole window, as drawn now. */
    fun screenshot(activity: Activity): Bitmap {
        val view = activity.window.decorView
        // Draws whatever the view tree holds at this moment; a decor view not yet laid out has
        // zero size and createBitmap throws.
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    fun insert(collection: Uri, name: String, mime: String?, bytes: ByteArray, extra: ContentValues.() -> Unit = {}): Uri {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            // A null MIME leaves the column unset.
            if (mime != null) put(MediaStore.MediaColumns.MIME_TYPE, mime)
            // Runs after the standard columns, so extra values can add to or replace them.
            extra()
        }
        val uri = context.contentResolver.insert(collection, values)!!
        // The row's content is exactly the given bytes, written after the row exists.
        context.contentResolver.openOutputStream(uri)!!.use { it.write(bytes) }
        return uri
    }

    /** The camera is the device: hand the text to the scanner view's own decode callback. */
    fun scan(activity: Activity, text: String) {
        // !! fails when no scanner view is in the hierarchy, that is, when the scan screen is not
        // showing.
        val scanner = find(activity.window.decorView)!!
        // The decode callback is a private field of BarcodeView, so it is read by reflection.
        val field = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }
        val callback = field.get(scanner.barcodeView) as BarcodeCallback
        // Runs on the UI thread; the result carries only the text and the QR format, with no raw
        // bytes or points.
        activity.runOnUiThread { callback.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null)) }
    }

    /**
     * Depth-first search that returns the first DecoratedBarcodeView found.
     */
    private fun find(v: View): DecoratedBarcodeView? = when (v) {
        is DecoratedBarcodeView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }

    /** Two apps, two photos, a video, two songs and three documents (one of a type not listed). */
    fun fill() {
        installApp("com.example.maps", "Maps", 3000)
        installApp("com.example.notes", "Notes", 2000)
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "beach.png", "image/png", png(Color.BLUE))
        insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "forest.png", "image/png", png(Color.GREEN))
        insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "video/mp4", ByteArray(1536))
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song.mp3", "audio/mpeg", ByteArray(700))
        insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "tune.ogg", "audio/ogg", ByteArray(300))
        insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "report.pdf", "application/pdf", ByteArray(4096))
        insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "notes.txt", "text/plain", ByteArray(100))
        insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "data.bin", "application/octet-stream", ByteArray(50))
    }
}
