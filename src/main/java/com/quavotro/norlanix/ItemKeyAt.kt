/*
 * Maps an index to the key function's result for items[index].
 */
package com.quavotro.norlanix

class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
