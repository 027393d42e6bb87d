/*
 * Records the id-0 chip's horizontal center as its root x position plus half its width; for
 * example, x 20 and width 80 store 60.
 */
package com.solleren.app.ui.common

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

/** Stores itemCenterInRoot[0] from LayoutCoordinates. */
internal class FirstCategoryCoordinates(
    private val itemCenterInRoot: SnapshotStateMap<Int, Float>,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        itemCenterInRoot[0] = coords.positionInRoot().x + coords.size.width / 2f
    }
}
