/*
 * Stand-in for what Android does at process start and Robolectric leaves out: it starts the
 * content providers that the manifest declares (the Compose resources context provider among them)
 * and registers the MediaStore stand-in for the authority "media".
 */
package com.quavotro.norlanix.stubs

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import java.nio.ByteBuffer

object Host {
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, MediaStore.AUTHORITY)
        // Fills the native runtime's JNI class cache from the main thread: filled first off it
        // (thumbnails load on background threads), it sometimes failed to find
        // java/nio/FloatBuffer and aborted the JVM.
        if (GraphicsMode.Mode.NATIVE == ConfigurationRegistry.get(GraphicsMode.Mode::class.java)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        }
    }
}
