/*
 * Builds a click handler that sends the id, title and cover of the favorite at index i to
 * onVideoClick. It reads items.value when clicked, not when built.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.VideoFavorite

private fun FavoriteVideoClick(
    onVideoClick: (Int, String, String) -> Unit,
    i: Int,
    items: MutableState<List<VideoFavorite>>
): () -> Unit = {
    onVideoClick(
        items.value[i].id,
        items.value[i].title,
        items.value[i].cover
    )
}
