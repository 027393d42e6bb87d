/*
 * Wraps a downstream collector of list layout snapshots and reads the shared flags as each
 * snapshot arrives. Snapshots that arrive during a load, or once hasMore is false, are dropped
 * rather than held, so a later snapshot has to arrive to start the next load.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class VideoFavoritesLoadMoreFilterCollector(
    private val collector: FlowCollector<LazyListLayoutInfo>,
    private val hasMore: MutableState<Boolean>,
    private val isLoadingMore: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>
) : FlowCollector<LazyListLayoutInfo> {
    override suspend fun emit(value: LazyListLayoutInfo) {
        // Only forward layout updates while more pages exist and nothing is loading.
        if (hasMore.value && !isLoadingMore.value && !isLoading.value) {
            collector.emit(value)
        }
    }
}
