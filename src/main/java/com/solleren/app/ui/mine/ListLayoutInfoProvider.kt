/*
 * Wraps a LazyListState as a no-argument function that returns its current layout info on each
 * call.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState

internal class ListLayoutInfoProvider(private val listState: LazyListState) : () -> LazyListLayoutInfo {
    override fun invoke(): LazyListLayoutInfo = listState.layoutInfo
}
