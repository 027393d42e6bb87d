/*
 * Wraps a read of listState.layoutInfo in a function, so each call returns the layout as it is
 * when called, not a copy taken earlier.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.foundation.lazy.LazyListState

internal class VideoFavoritesLayoutInfoGetter(
    private val listState: LazyListState
) : () -> LazyListLayoutInfo {
    override fun invoke(): LazyListLayoutInfo {
        return listState.layoutInfo
    }
}
