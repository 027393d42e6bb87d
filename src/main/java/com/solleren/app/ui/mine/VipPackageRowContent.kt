/*
 * Shows VIP packages as a horizontal row of fixed-width cards and keeps the selected card scrolled
 * toward the center. The package list and the selected id are caller-owned MutableState values, so
 * reading them here recomposes the row when either changes. A card tap writes its id back into
 * selectedPackageId, which recomputes the selected index and restarts the scroll effect.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.solleren.app.data.VipPackageItem

/** VIP 套餐横向列表：选中项变化时滚动列表，点击卡片切换选中套餐 */
@Composable
internal fun VipPackageRowContent(
    packages: MutableState<List<VipPackageItem>>,
    selectedPackageId: MutableState<Int?>
) {
    run {
        val listState = rememberLazyListState()
        val packageList = packages.value
        val selectedId = selectedPackageId.value
        // Recomputed only when the list or the id changes; yields -1 when the id is null or
        // matches no package, which skips scrolling.
        val selectedIndex = remember(packageList, selectedId) {
            packageList.indexOfFirst { it.id == selectedId }
        }
        val density = LocalDensity.current
        // Keyed on the index alone, so a change of selection cancels any running animation and
        // starts a new one.
        LaunchedEffect(selectedIndex) {
            if (selectedIndex >= 0) {
                val itemSize = with(density) { 96.dp.toPx() }
                // One card width plus the 10dp gap of spacedBy. At density 1 with a 360px
                // viewport, index 3 gives a target of 3*106 - 180 + 48 = 186px.
                val stride = with(density) { (96.dp + 10.dp).toPx() }
                val viewportWidth = listState.layoutInfo.viewportSize.width
                // Centers the selected card, floored at 0, in pixels. The list then scrolls by the
                // distance from its current position to that target.
                val targetPx = (selectedIndex * stride - viewportWidth / 2f + itemSize / 2).coerceAtLeast(0f)
                // Estimates the current scroll position from the first visible item, treating
                // every item as one stride wide.
                val currentPx = listState.firstVisibleItemIndex * stride + listState.firstVisibleItemScrollOffset
                listState.animateScrollBy(targetPx - currentPx)
            }
        }
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(horizontal = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            itemsIndexed(packageList) { _, item ->
                val isSelected = selectedPackageId.value != null && item.id == selectedPackageId.value
                VipPackageCard(
                    item = item,
                    isSelected = isSelected,
                    onClick = { selectedPackageId.value = item.id },
                    modifier = Modifier.width(96.dp)
                )
            }
        }
    }
}
