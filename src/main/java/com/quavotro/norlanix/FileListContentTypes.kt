/*
 * Turns a list index into that item's content type using the given function.
 */
package com.quavotro.norlanix

class FileListContentTypes(private val contentType: (ShareItem) -> Any?, private val items: List<ShareItem>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
