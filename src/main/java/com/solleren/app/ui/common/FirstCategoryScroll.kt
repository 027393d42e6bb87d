package com.solleren.app.ui.common

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn
import kotlinx.coroutines.delay

/**
 * After the first category (id 0) is clicked, scrolls the categories row so that item is centered.
 */
internal class FirstCategoryScroll(
    private val itemCenterInRoot: SnapshotStateMap<Int, Float>,
    private val categoriesScrollState: ScrollState,
    private val scrollContainerWidthPx: MutableState<Int>,
    private val scrollContainerLeftPx: MutableState<Float>,
) {
    suspend fun scroll() {
        // Brief pause so layout after the click can update itemCenterInRoot before it is read.
        delay(50)
        // No recorded position for id 0 yet means nothing to center on, so no scroll.
        val itemCenter = itemCenterInRoot[0] ?: return
        if (scrollContainerWidthPx.value <= 0) return
        val containerLeft = scrollContainerLeftPx.value
        // E.g. left 20 and width 400 give a center of 220 in root coordinates.
        val containerCenter = containerLeft + scrollContainerWidthPx.value / 2f
        // How far the item center is from the viewport center
        val delta = itemCenter - containerCenter
        // Scroll by delta so the item ends up in the center
        val target = (categoriesScrollState.value + delta).roundToInt()
            .coerceIn(0, categoriesScrollState.maxValue)
        // Starting a new scroll on this state stops any scroll still animating.
        categoriesScrollState.animateScrollTo(target)
    }
}
