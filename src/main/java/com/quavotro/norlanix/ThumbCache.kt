/*
 * Keeps thumbnail bitmaps in a process-wide LRU cache keyed by string, and evicts the least
 * recently used ones once the budget is exceeded.
 */
package com.quavotro.norlanix

import android.graphics.Bitmap
import android.util.LruCache

// Cache mémoire borné des miniatures (~1/8 de la RAM, en Ko)
internal object ThumbCache {
    private val cache = object : LruCache<String, Bitmap>(
        (Runtime.getRuntime().maxMemory() / 8 / 1024).toInt()
    ) {
        // Sizes are counted in KB to match the capacity, and tiny bitmaps count as 1 so every
        // entry costs something.
        override fun sizeOf(key: String, value: Bitmap) =
            (value.byteCount / 1024).coerceAtLeast(1)
    }

    fun get(key: String): Bitmap? = cache.get(key)
    fun put(key: String, bmp: Bitmap) { cache.put(key, bmp) }
}
