package com.solleren.app.ui.screens

import kotlinx.coroutines.CoroutineScope

/**
 * Login flag, user id and token are fixed at construction, so a new instance is needed when they
 * change.
 */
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
        // The state holders are passed through, so results surface in the screen's state.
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
