/*
 * Returns the list state's layout info as it stands at each call, giving callers a fresh read of
 * the visible items.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState

private class HistoryTabListInfoProvider(private val listState: LazyListState) : () -> LazyListLayoutInfo {
    override fun invoke(): LazyListLayoutInfo = listState.layoutInfo
}
