/*
 * Reports the clicked category's id to the caller at once, then launches a coroutine in the given
 * scope that builds a CategoryScroll from the same shared map and container state and runs it.
 */
package com.solleren.app.ui.common

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.solleren.app.data.Category
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Category chip clicked: notify the parent and scroll to it. */
internal class CategoryClick(
    private val category: Category,
    private val onCategoryClick: (Int) -> Unit,
    private val scope: CoroutineScope,
    private val itemCenterInRoot: SnapshotStateMap<Int, Float>,
    private val categoriesScrollState: ScrollState,
    private val scrollContainerWidthPx: MutableState<Int>,
    private val scrollContainerLeftPx: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        val cid = category.id
        onCategoryClick(cid)
        // The scroll is launched rather than awaited because it suspends for a delay and an
        // animation, so invoke returns right after the callback.
        scope.launch {
            CategoryScroll(
                itemCenterInRoot = itemCenterInRoot,
                cid = cid,
                categoriesScrollState = categoriesScrollState,
                scrollContainerWidthPx = scrollContainerWidthPx,
                scrollContainerLeftPx = scrollContainerLeftPx,
            ).scroll()
        }
    }
}
