/*
 * Each call returns the list state's current layoutInfo rather than a value captured at
 * construction.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState

internal class DownloadFavoritesLayoutInfo(private val list: LazyListState) : () -> LazyListLayoutInfo {
    override fun invoke(): LazyListLayoutInfo = list.layoutInfo
}
