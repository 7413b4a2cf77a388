/*
 * Maps a list index to a key by applying key to that file.
 */
package com.quavotro.norlanix

internal class ReceiveItemKey(private val key: (ReceivedFile) -> Any, private val items: List<ReceivedFile>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
