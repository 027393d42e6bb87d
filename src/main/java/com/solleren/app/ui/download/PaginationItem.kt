package com.solleren.app.ui.download

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

import com.solleren.app.data.DownloadItem
import com.solleren.app.ui.common.PaginationBar

import kotlinx.coroutines.CoroutineScope

/**
 * Holds state holders rather than values, so each composition reads current values and the page
 * callback writes into the same objects it hands to loadDownloads.
 */
internal class PaginationItem(
    private val page: MutableState<Int>,
    private val hasMore: MutableState<Boolean>,
    private val isLoadingMore: MutableState<Boolean>,
    private val currentSearchText: State<String>,
    private val scope: CoroutineScope,
    private val localSelectedCategoryId: MutableState<Int>,
    private val downloads: MutableState<List<DownloadItem>>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading through these delegates during composition ties the bar to these states, so any
        // change to them recomposes it.
        var page by this@PaginationItem.page
        var hasMore by this@PaginationItem.hasMore
        var isLoadingMore by this@PaginationItem.isLoadingMore
        val currentSearchText by this@PaginationItem.currentSearchText
        // page is written before loadDownloads runs, so currentPage already holds newPage when the
        // load starts.
        PaginationBar(
            page = page,
            hasMore = hasMore,
            loading = isLoadingMore,
            onPageChange = { newPage ->
                page = newPage
                // A blank search text loads the page without a query filter
                loadDownloads(
                    scope = scope,
                    isLoadingMore = this@PaginationItem.isLoadingMore,
                    selectedCategoryId = localSelectedCategoryId,
                    downloads = downloads,
                    hasMore = this@PaginationItem.hasMore,
                    currentPage = this@PaginationItem.page,
                    page = newPage,
                    query = currentSearchText.ifBlank { null },
                    reset = false,
                )
            },
        )
    }
}
