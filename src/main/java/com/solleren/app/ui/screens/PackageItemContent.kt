/*
 * Shows one VIP package card in a lazy list, highlighted when its id matches the shared
 * selectedPackageId state. Tapping the card stores that id, then launches a coroutine on the given
 * scope that animates the list toward the tapped item.
 */
package com.solleren.app.ui.screens

import android.content.res.Configuration
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.solleren.app.data.model.VipPackageItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyItemScope.PackageItemContent(
    items: List<VipPackageItem>,
    index: Int,
    isDark: Boolean,
    selectedPackageId: MutableState<Int?>,
    scope: CoroutineScope,
    configuration: Configuration,
    density: Density,
    lazyListState: LazyListState
) {
    val packageItem = items[index]
    PackageCard(packageItem, selectedPackageId.value == packageItem.id, isDark) {
        // The selection is written before the scroll is launched, so the highlight changes at once
        // rather than after the animation.
        selectedPackageId.value = packageItem.id
        scope.launch {
            // Offset that brings the tapped card towards the middle of the screen
            val offset = -with(density) {
                (configuration.screenWidthDp.dp / 2 - 112.dp / 2 - 24.dp).toPx()
            }.toInt()
            // For example, screenWidthDp 360 gives 180 − 56 − 24 = 100dp, which is −200px at
            // density 2.
            lazyListState.animateScrollToItem(index, offset)
        }
    }
}
