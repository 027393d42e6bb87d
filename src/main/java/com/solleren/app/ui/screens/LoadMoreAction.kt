/*
 * Holds references to the search paging state and forwards all of it to loadMore each time it is
 * invoked, so it can be handed out as a plain no-argument callback.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.Video
import kotlinx.coroutines.CoroutineScope

internal class LoadMoreAction(
    private val scope: CoroutineScope,
    private val isLoadingMore: MutableState<Boolean>,
    private val hasMore: MutableState<Boolean>,
    private val isVip: Boolean,
    private val token: String,
    private val currentPage: MutableState<Int>,
    private val currentKeyword: MutableState<String>,
    private val searchResults: MutableState<List<Video>>
) : () -> Unit {
    override fun invoke() {
        // Every state holder is passed as the same object, so any change loadMore makes is seen by
        // the screen.
        loadMore(
            scope, isLoadingMore, hasMore, isVip, token,
            currentPage, currentKeyword, searchResults)
    }
}
