/*
 * Draws the sending row at index i, deriving its progress and interrupted state from the 1-based
 * transfer fileIndex.
 */
package com.quavotro.norlanix

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class SendingItemContent(private val items: List<ShareItem>, private val done: Boolean, private val transfer: TransferUi, private val failed: Boolean) {
    @Composable operator fun invoke(scope: LazyItemScope, i: Int) {
                        val item = items[i]
                        val fraction = when {
                            // transfer.fileIndex is 1-based, so with fileIndex 3 rows 0 and 1 are
                            // full, row 2 shows transfer.fileFraction and later rows get -1
                            // (indeterminate).
                            done || i < transfer.fileIndex - 1 -> 1f
                            i == transfer.fileIndex - 1 -> transfer.fileFraction
                            else -> -1f
                        }
                        // After a failure, unfinished rows from the current one on are marked as interrupted.
                        val interrupted = failed && i >= transfer.fileIndex - 1 && fraction < 1f
                        // With failed and fileIndex 3, rows from 2 on that are not full are shown
                        // as interrupted.
                        SendingRow(item = item, fraction = fraction, interrupted = interrupted)
                    }
}
