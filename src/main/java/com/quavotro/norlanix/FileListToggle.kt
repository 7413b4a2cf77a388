/*
 * Binds one item to the toggle callback so it can serve as a no-argument click handler.
 */
package com.quavotro.norlanix

internal class FileListToggle(private val onToggle: (ShareItem) -> Unit, private val item: ShareItem) : () -> Unit {
    override operator fun invoke() {
        onToggle(item)
    }
}
