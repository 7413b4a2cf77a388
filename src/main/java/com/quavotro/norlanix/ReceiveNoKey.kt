/*
 * Item key function that ignores its argument and always returns null.
 */
package com.quavotro.norlanix

internal object ReceiveNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
