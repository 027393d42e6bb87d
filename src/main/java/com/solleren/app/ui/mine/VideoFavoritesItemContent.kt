/*
 * Composes one row of the favorites list. It looks up items[index] and draws it as a card with a
 * new VideoFavoriteItemOpener over the context, so tapping the card opens that video.
 */
package com.solleren.app.ui.mine

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.solleren.app.data.VideoFavoriteItem

internal class VideoFavoritesItemContent(
    private val items: List<VideoFavoriteItem>,
    private val context: Context
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        VideoFavoriteItemCard(items[index], VideoFavoriteItemOpener(context))
    }
}
