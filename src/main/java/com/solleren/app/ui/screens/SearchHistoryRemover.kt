/*
 * Wraps removal of one history keyword for one area as a callback that takes the keyword.
 */
package com.solleren.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * 移除单条历史记录
 */
internal class SearchHistoryRemover(
    private val context: Context,
    private val area: String,
    private val searchHistory: MutableState<List<String>>
) : (String) -> Unit {

    override fun invoke(keyword: String) {
        // Passes the current list so removeSearchHistory can build the new one, which then
        // replaces the state.
        searchHistory.value = removeSearchHistory(context, area, keyword, searchHistory.value)
    }
}
