/*
 * Animates a pager to the given page, suspending until the scroll finishes.
 */
package com.quavotro.norlanix

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToPage(pager: PagerState, index: Int) = pager.animateScrollToPage(index)
