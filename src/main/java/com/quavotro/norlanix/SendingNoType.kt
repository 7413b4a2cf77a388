/*
 * Gives every sending row a null content type, checking the index first.
 */
package com.quavotro.norlanix

internal class SendingNoType(private val items: List<ShareItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
