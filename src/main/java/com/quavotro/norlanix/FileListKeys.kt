/*
 * Turns a list index into that item's key using the given key function.
 */
package com.quavotro.norlanix

class FileListKeys(private val key: (ShareItem) -> Any, private val items: List<ShareItem>) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
