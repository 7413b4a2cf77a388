/*
 * Maps a list index to a key from both the index and its item.
 */
package com.quavotro.norlanix

internal class SendingItemKey(private val key: (Int, ShareItem) -> Any, private val items: List<ShareItem>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
