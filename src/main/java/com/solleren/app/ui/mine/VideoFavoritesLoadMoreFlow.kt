/*
 * A Flow of list layout snapshots that filters its source. Each collect subscribes to source and
 * sends every value through a VideoFavoritesLoadMoreFilterCollector built from the same three
 * flags. Only snapshots seen while more pages remain and no load is running reach the caller's
 * collector.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class VideoFavoritesLoadMoreFlow(
    private val source: Flow<LazyListLayoutInfo>,
    private val hasMore: MutableState<Boolean>,
    private val isLoadingMore: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>
) : Flow<LazyListLayoutInfo> {
    override suspend fun collect(collector: FlowCollector<LazyListLayoutInfo>) {
        source.collect(
            VideoFavoritesLoadMoreFilterCollector(
                collector = collector,
                hasMore = hasMore,
                isLoadingMore = isLoadingMore,
                isLoading = isLoading
            )
        )
    }
}
