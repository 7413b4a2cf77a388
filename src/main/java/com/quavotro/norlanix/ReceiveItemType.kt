/*
 * Maps a list index to a content type by applying contentType to that file.
 */
package com.quavotro.norlanix

internal class ReceiveItemType(private val contentType: (ReceivedFile) -> Any?, private val items: List<ReceivedFile>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
