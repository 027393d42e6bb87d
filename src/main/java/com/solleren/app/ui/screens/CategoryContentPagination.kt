/*
 * Renders one lazy-list item made of a 12 dp gap followed by PaginationBar. Every paging value and
 * the page-change callback pass straight through, so no paging state is kept here.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solleren.app.ui.components.PaginationBar

@Composable
internal fun LazyItemScope.CategoryContentPagination(
    currentPage: Int,
    hasMore: Boolean,
    isLoading: Boolean,
    total: Int,
    onPageChange: (Int) -> Unit
) {
    // This spacer is emitted before the bar, so the gap sits above it.
    Spacer(Modifier.height(12.dp))
    PaginationBar(
        currentPage = currentPage,
        hasMore = hasMore,
        isLoading = isLoading,
        total = total,
        onPageChange = onPageChange
    )
}
