/*
 * Wraps a callback and one received file into a no-argument action that opens that file.
 */
package com.quavotro.norlanix

internal class ReceivedOpenAction(private val onOpen: (ReceivedFile) -> Unit, private val file: ReceivedFile) : () -> Unit {
    override fun invoke() {
        onOpen(file)
    }
}
