/*
 * Lets the favourite button toggle a video's favourite state as a function object. Invoking it
 * forwards its stored values to toggleFavorite, which checks login, then calls FavoriteService in
 * a coroutine on the given scope and writes the outcome into the favourite flag and the message
 * state.
 */
package com.solleren.app.ui.screens

import com.solleren.app.data.api.FavoriteService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ToggleFavoriteAction(
    private val isLoggedIn: Boolean,
    private val userId: Int?,
    private val token: String?,
    private val onLoginRequired: () -> Unit,
    private val scope: CoroutineScope,
    private val videoId: Int,
    private val isFavoritedState: androidx.compose.runtime.MutableState<Boolean>,
    private val showMessageState: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        toggleFavorite(
            isLoggedIn = isLoggedIn,
            userId = userId,
            token = token,
            onLoginRequired = onLoginRequired,
            scope = scope,
            videoId = videoId,
            isFavoritedState = isFavoritedState,
            showMessageState = showMessageState,
        )
    }
}

/**
 * Without a login the login prompt opens; otherwise the server toggles the favourite and its
 * answer sets the heart and the message.
 */
internal fun toggleFavorite(
    isLoggedIn: Boolean,
    userId: Int?,
    token: String?,
    onLoginRequired: () -> Unit,
    scope: CoroutineScope,
    videoId: Int,
    isFavoritedState: androidx.compose.runtime.MutableState<Boolean>,
    showMessageState: androidx.compose.runtime.MutableState<in String>,
) {
    // All three conditions must hold, so a missing user id or token counts as logged out even when
    // isLoggedIn is true.
    if (!isLoggedIn || userId == null || token == null) {
        onLoginRequired()
        return
    }
    scope.launch {
        FavoriteService.toggleVideoFavorite(userId, videoId, token)
            .onSuccess { result ->
                if (result["success"] == true) {
                    val favorited = result["isFavorited"] == true
                    isFavoritedState.value = favorited
                    showMessageState.value = if (favorited) "已收藏" else "已取消收藏"
                } else {
                    // A missing message, an empty one, or one that is not a String falls back to
                    // the generic failure text.
                    showMessageState.value = (result["message"] as? String).orEmpty().ifEmpty { "操作失败" }
                }
            }
            .onFailure { showMessageState.value = it.message ?: "操作失败" }
    }
}
