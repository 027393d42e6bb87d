package com.solleren.app.ui.mine

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Skipped values are dropped, not buffered; a skipped layout triggers nothing until another update
 * arrives.
 */
internal class DownloadFavoritesFilterCollector<T>(
    private val downstream: FlowCollector<T>,
    private val downloadFavoritesHasMore: MutableState<Boolean>,
    private val downloadFavoritesIsLoadingMore: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Only pass layout updates on while more pages exist and nothing is loading
        if (downloadFavoritesHasMore.value && !downloadFavoritesIsLoadingMore.value && !isLoading.value) {
            downstream.emit(value)
        }
    }
}
