/*
 * Maps an index to the content type computed for items[index]; a null result is returned as is.
 */
package com.quavotro.norlanix

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
