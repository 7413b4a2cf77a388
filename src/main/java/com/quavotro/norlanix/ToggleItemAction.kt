/*
 * Binds one item to the toggle callback as a no-argument action.
 */
package com.quavotro.norlanix

class ToggleItemAction(
    private val onToggle: (ShareItem) -> Unit,
    private val item: ShareItem
) : () -> Unit {
    override fun invoke() {
        onToggle(item)
    }
}
