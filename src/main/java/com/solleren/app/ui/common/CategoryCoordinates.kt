package com.solleren.app.ui.common

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import com.solleren.app.data.Category

/** Stores the item's center x in root in itemCenterInRoot, keyed by category id. */
internal class CategoryCoordinates(
    private val itemCenterInRoot: SnapshotStateMap<Int, Float>,
    private val category: Category,
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        // The key is the category id, so each category keeps one center and a later layout
        // overwrites it. Center is left plus half width, e.g. 300 + 100/2 = 350.
        itemCenterInRoot[category.id] = coords.positionInRoot().x + coords.size.width / 2f
    }
}
