/*
 * One shared, stateless instance that ignores its argument entirely.
 */
package com.quavotro.norlanix

// Default content type: every item maps to null.
object AppsGridNullKey : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? = null
}
