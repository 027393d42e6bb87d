package com.solleren.app.ui.download

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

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
        // Reading these states' values during composition ties the bar to them, so any change to
        // them recomposes it.
        // page is written before loadDownloads runs, so currentPage already holds newPage when the
        // load starts.
        PaginationBar(
            page = page.value,
            hasMore = hasMore.value,
            loading = isLoadingMore.value,
            onPageChange = { newPage ->
                page.value = newPage
                // A blank search text loads the page without a query filter
                loadDownloads(
                    scope = scope,
                    isLoadingMore = isLoadingMore,
                    selectedCategoryId = localSelectedCategoryId,
                    downloads = downloads,
                    hasMore = hasMore,
                    currentPage = page,
                    page = newPage,
                    query = currentSearchText.value.ifBlank { null },
                    reset = false,
                )
            },
        )
    }
}
