/*
 * Gates a layout-info flow so that an emission reaches the collector only while more favorites
 * exist and no load is running. The three states are read at every emission.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal fun Flow<LazyListLayoutInfo>.filters(
    downloadFavoritesHasMore: MutableState<Boolean>,
    downloadFavoritesIsLoadingMore: MutableState<Boolean>,
    isLoading: MutableState<Boolean>
): Flow<LazyListLayoutInfo> {
    // Needed because inside the object below, this means the anonymous Flow itself.
    val flow = this
    return object : Flow<LazyListLayoutInfo> {
        override suspend fun collect(collector: FlowCollector<LazyListLayoutInfo>) {
            flow.collect(DownloadFavoritesFilterCollector(collector, downloadFavoritesHasMore, downloadFavoritesIsLoadingMore, isLoading))
        }
    }
}
