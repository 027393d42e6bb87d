/*
 * Fills a lazy list with help entries, reading them from the shared itemsState through
 * helpListScreenItems. Each entry becomes a full-width rounded Surface whose click handler is
 * built by HelpDetailClick from onOpenDetail and that entry.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.solleren.app.data.HelpItem

/**
 * Implementing the function type lets an instance be passed directly wherever LazyListScope
 * content is expected.
 */
private class HelpListContent(
    private val itemsState: MutableState<List<HelpItem>>,
    private val onOpenDetail: (Int) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Taking one list up front keeps count, contentType and the index lookups consistent.
        val currentItems = helpListScreenItems(itemsState)
        // With a null key, rows are identified by position, and each remembered handler is rebuilt
        // only when onOpenDetail or its item changes.
        lazyColumn.items(
            count = currentItems.size,
            key = null,
            contentType = HelpListItemContentType(currentItems),
            itemContent = { index ->
                val item = currentItems[index]
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = remember(onOpenDetail, item) { HelpDetailClick(onOpenDetail, item) }),
                    shape = RoundedCornerShape(10.dp),
                    color = MineColors.Surface,
                    tonalElevation = 0.dp,
                    shadowElevation = 0.dp,
                    content = { HelpItemContent(item) },
                )
            },
        )
    }
}
