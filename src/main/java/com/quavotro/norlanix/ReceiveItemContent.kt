/*
 * Draws the received-file row at index i, handing it an open action bound to that file.
 */
package com.quavotro.norlanix

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ReceiveItemContent(private val items: List<ReceivedFile>, private val onOpen: (ReceivedFile) -> Unit) {
    @Composable operator fun invoke(scope: LazyItemScope, i: Int) {
                        val file = items[i]
                        // The remember keys make the action rebuilt only when onOpen or the file
                        // changes, so the row keeps the same action across recompositions.
                        ReceivedRow(file = file, onOpen = remember(onOpen, file) {
                            ReceivedOpenAction(onOpen, file)
                        })
                    }
}
