/*
 * Fetches the item's thumbnail from MediaLibrary and stores it in ThumbCache under item.key. A
 * null result is returned without being cached.
 */
package com.quavotro.norlanix

import android.content.Context
import android.graphics.Bitmap

/**
 * Obtiene la miniatura del ítem. Si no hay miniatura devuelve null.
 *
 * Cada miniatura generada se guarda en [ThumbCache] por su clave.
 */
internal fun loadThumbBitmap(context: Context, item: ShareItem): Bitmap? {
    val bmp = MediaLibrary.thumbnail(context, item)
    if (bmp != null) {
        ThumbCache.put(item.key, bmp)
    }
    return bmp
}
