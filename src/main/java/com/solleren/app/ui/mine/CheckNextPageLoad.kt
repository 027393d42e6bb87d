package com.solleren.app.ui.mine

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.runtime.MutableState

internal suspend fun checkNextPageLoad(info: LazyListLayoutInfo, currentPage: MutableState<Int>, isLoadingMore: MutableState<Boolean>) {
    // When no items are visible, the page stays unchanged.
    val lastVisible = info.visibleItemsInfo.lastOrNull()?.index ?: return
    // Loads the next page near the end, e.g. with 20 items, at last visible index 17 or more.
    if (info.totalItemsCount > 0 && lastVisible >= info.totalItemsCount - 3) {
        // Marked loading at once: a scroll event before the page's load starts would skip a page.
        isLoadingMore.value = true
        setPlayRecordsPage(currentPage, playRecordsPage(currentPage) + 1)
    }
}
