/*
 * Ignores its argument and always returns null.
 */
package com.quavotro.norlanix

object NullItem : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
