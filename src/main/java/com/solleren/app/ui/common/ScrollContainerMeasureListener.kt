/*
 * Copies a scroll container's left edge and width into two shared Compose states each time it
 * receives layout coordinates.
 */
package com.solleren.app.ui.common

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

/** 读取分类滚动容器在 Root 坐标系下的左边位置和宽度。 */
internal class ScrollContainerMeasureListener(
    private val scrollContainerLeftPx: MutableState<Float>,
    private val scrollContainerWidthPx: MutableState<Int>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        // Measured in pixels from the root layout, not from the direct parent.
        scrollContainerLeftPx.value = coords.positionInRoot().x
        // The width is an integer pixel count, which is why this state holds Int.
        scrollContainerWidthPx.value = coords.size.width
    }
}
