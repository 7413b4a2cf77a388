/*
 * Lets a per-item span rule work where the grid asks for a span by index.
 */
package com.quavotro.norlanix

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class AppsGridSpans(private val span: LazyGridItemSpanScope.(ShareItem) -> GridItemSpan, private val items: List<ShareItem>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The span lambda is an extension, so the grid's scope is passed in as its receiver.
     */
    override operator fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = scope.span(items[index])
}
