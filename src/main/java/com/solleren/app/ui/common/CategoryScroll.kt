/*
 * Centers one chip in a horizontally scrolled row. It compares the chip's center, as recorded in
 * root coordinates in the shared map, with the visible container's center. It then animates the
 * scroll position by that difference.
 */
package com.solleren.app.ui.common

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn
import kotlinx.coroutines.delay

/** Scrolls the categories row so the item with id [cid] is centered. */
internal class CategoryScroll(
    private val itemCenterInRoot: SnapshotStateMap<Int, Float>,
    private val cid: Int,
    private val categoriesScrollState: ScrollState,
    private val scrollContainerWidthPx: MutableState<Int>,
    private val scrollContainerLeftPx: MutableState<Float>,
) {
    suspend fun scroll() {
        // The map and container values are read only after this 50 ms wait.
        delay(50)
        // Returns without scrolling when the chip has no recorded center yet or the container
        // width is zero or unknown.
        val itemCenter = itemCenterInRoot[cid] ?: return
        if (scrollContainerWidthPx.value <= 0) return
        val containerLeft = scrollContainerLeftPx.value
        val containerCenter = containerLeft + scrollContainerWidthPx.value / 2f
        val delta = itemCenter - containerCenter
        // For example, container left 0 and width 400 give a center of 200; item center 350 at
        // scroll 100 gives target 250, clamped to 0..maxValue.
        val target = (categoriesScrollState.value + delta).roundToInt()
            .coerceIn(0, categoriesScrollState.maxValue)
        categoriesScrollState.animateScrollTo(target)
    }
}
