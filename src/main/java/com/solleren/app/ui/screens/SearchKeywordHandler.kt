/*
 * Turns a chosen keyword into a full search. The keyword is written into the search box state,
 * then performSearch runs with the state holders and settings the handler was built with. The
 * handler holds only references, so each call works on the current state values.
 */
package com.solleren.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.Video
import kotlinx.coroutines.CoroutineScope

/**
 * 关键词搜索处理器：写入搜索框文本后执行搜索
 */
internal class SearchKeywordHandler(
    private val searchText: MutableState<String>,
    private val scope: CoroutineScope,
    private val isSearching: MutableState<Boolean>,
    private val hasSearched: MutableState<Boolean>,
    private val searchResults: MutableState<List<Video>>,
    private val currentPage: MutableState<Int>,
    private val hasMore: MutableState<Boolean>,
    private val currentKeyword: MutableState<String>,
    private val isVip: Boolean,
    private val token: String,
    private val context: Context,
    private val area: String,
    private val searchHistory: MutableState<List<String>>
) : (String) -> Unit {

    override fun invoke(keyword: String) {
        // Set before searching so the search box text matches the keyword being searched.
        searchText.value = keyword
        // The keyword is passed directly, not read back from searchText. isVip and token are fixed
        // at construction, so a handler built before they change keeps the old values.
        performSearch(
            scope = scope,
            isSearching = isSearching,
            hasSearched = hasSearched,
            searchResults = searchResults,
            currentPage = currentPage,
            hasMore = hasMore,
            currentKeyword = currentKeyword,
            isVip = isVip,
            token = token,
            context = context,
            area = area,
            searchHistory = searchHistory,
            keyword = keyword
        )
    }
}
