/*
 * Turns a per-item grid span function into one that takes an index. It looks up items[index] and
 * passes the same span scope through unchanged.
 */
package com.quavotro.norlanix

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanAt(
    private val span: LazyGridItemSpanScope.(Any?) -> GridItemSpan,
    private val items: List<Any?>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index outside items throws before span runs.
        return scope.span(items[index])
    }
}
