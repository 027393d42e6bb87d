/*
 * Fills the package LazyRow with one item per entry in the list, each rendered by
 * PackageItemContent for its index. Items have no key, so they are tracked by position, and
 * PackageContentType(list) supplies their content types. The selection state, scope,
 * configuration, density and LazyListState pass through unchanged to every item.
 */
package com.solleren.app.ui.screens

import android.content.res.Configuration
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import com.solleren.app.data.model.VipPackageItem
import kotlinx.coroutines.CoroutineScope

/**
 * 会员套餐 LazyRow 构建器。
 */
internal class MembershipPackageRowBuilder(
    private val list: List<VipPackageItem>,
    private val isDark: Boolean,
    private val selectedPackageId: MutableState<Int?>,
    private val scope: CoroutineScope,
    private val configuration: Configuration,
    private val density: Density,
    private val lazyListState: LazyListState,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // Because key is null, item state follows the index: if the list is reordered, that state
        // stays with the position rather than the package.
        lazyRow.items(
            count = list.size,
            key = null,
            contentType = PackageContentType(list),
            itemContent = MembershipPackageRowContent(
                list,
                isDark,
                selectedPackageId,
                scope,
                configuration,
                density,
                lazyListState,
            ),
        )
    }
}

/** Item content of the package row: one PackageItemContent per index. */
internal fun MembershipPackageRowContent(
    list: List<VipPackageItem>,
    isDark: Boolean,
    selectedPackageId: MutableState<Int?>,
    scope: CoroutineScope,
    configuration: Configuration,
    density: Density,
    lazyListState: LazyListState,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    PackageItemContent(list, index, isDark, selectedPackageId, scope, configuration, density, lazyListState)
}
