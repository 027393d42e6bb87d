/*
 * Wraps history clearing for one area as a no-argument callback that updates Compose state.
 */
package com.solleren.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * 清空搜索历史
 */
internal class SearchHistoryClearer(
    private val context: Context,
    private val area: String,
    private val searchHistory: MutableState<List<String>>
) : () -> Unit {

    override fun invoke() {
        // Whatever list clearSearchHistory returns becomes the new observable state.
        searchHistory.value = clearSearchHistory(context, area)
    }
}
