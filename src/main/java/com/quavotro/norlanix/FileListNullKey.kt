/*
 * One shared, stateless instance that ignores its argument entirely.
 */
package com.quavotro.norlanix

// Default content type: every item maps to null.
object FileListNullKey : (Any?) -> Void? {
    override operator fun invoke(item: Any?): Void? = null
}
