/*
 * Turns a grid index into that item's content type using the given function.
 */
package com.quavotro.norlanix

class AppsGridContentTypes(private val contentType: (ShareItem) -> Any?, private val items: List<ShareItem>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
