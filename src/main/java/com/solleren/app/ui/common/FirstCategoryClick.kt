/*
 * Works like the per-category click handler with the id fixed at 0. It reports 0 to the caller
 * first, then launches FirstCategoryScroll in the given scope. That scroll reads map entry 0 and
 * the container state, and invoke returns without waiting for the animation.
 */
package com.solleren.app.ui.common

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** First category (id 0) clicked: notify the parent and scroll it into the center. */
internal class FirstCategoryClick(
    private val onCategoryClick: (Int) -> Unit,
    private val scope: CoroutineScope,
    private val itemCenterInRoot: SnapshotStateMap<Int, Float>,
    private val categoriesScrollState: ScrollState,
    private val scrollContainerWidthPx: MutableState<Int>,
    private val scrollContainerLeftPx: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        onCategoryClick(0)
        scope.launch {
            FirstCategoryScroll(
                itemCenterInRoot = itemCenterInRoot,
                categoriesScrollState = categoriesScrollState,
                scrollContainerWidthPx = scrollContainerWidthPx,
                scrollContainerLeftPx = scrollContainerLeftPx,
            ).scroll()
        }
    }
}
