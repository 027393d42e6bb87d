/*
 * Builds the per-index content lambda for a lazy list of related videos, where each item is either
 * a play record or a favourite. Both kinds are reduced to the same seven fields and drawn as one
 * card. The card's click goes through VideoSwitchHandler, which skips clicks on the video already
 * playing.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.solleren.app.data.model.PlayRecord
import com.solleren.app.data.model.VideoFavorite
import com.solleren.app.ui.components.CloudVideoCard

/**
 * items[index] throws if index is out of range, so the list's item count must match items.size.
 * The switch handler is remembered by videoId and onVideoSwitch, so it is rebuilt only when one of
 * them changes.
 */
private fun RelatedVideoItemContent(
            items: List<Any>,
            isHistory: Boolean,
            videoId: Int,
            isDark: Boolean,
            onVideoSwitch: (Int, String, String?) -> Unit
        ): @Composable LazyItemScope.(Int) -> Unit = { index: Int ->
            val item = items[index]
            val onSwitchVideo = remember(videoId, onVideoSwitch) { VideoSwitchHandler(videoId, onVideoSwitch) }
            RelatedVideoItem(item, isHistory, videoId, isDark, onSwitchVideo)
        }


/**
 * One entry of the list under the player: a play record when isHistory, else a favourite. The
 * video now playing is marked instead of showing its time.
 */
@Composable
private fun RelatedVideoItem(
    item: Any,
    isHistory: Boolean,
    videoId: Int,
    isDark: Boolean,
    onSwitchVideo: (Int, String, String?) -> Unit
) {
    // Each val is assigned exactly once, in whichever branch runs, which Kotlin's
    // definite-assignment check requires before the card call.
    val id: Int
    val title: String
    val cover: String
    val time: String?
    val area: String?
    val isFree: Boolean?
    val coinPrice: Int?
    if (isHistory) {
        // This cast throws ClassCastException if isHistory does not match the item types, so the
        // caller must pass only PlayRecord items when isHistory is true.
        val record = item as PlayRecord
        id = record.videoId; title = record.title; cover = record.cover; time = record.playTime
        area = record.area; isFree = record.isFree; coinPrice = record.coinPrice
    } else {
        // When isHistory is false, every item must be a VideoFavorite, and its favoriteAt takes
        // the place of the play time.
        val favorite = item as VideoFavorite
        id = favorite.id; title = favorite.title; cover = favorite.cover; time = favorite.favoriteAt
        area = favorite.area; isFree = favorite.isFree; coinPrice = favorite.coinPrice
    }
    // Example: with videoId 42, the card for id 42 shows the now-playing text, while the others
    // show their own time, which may be null.
    CloudVideoCard(
        videoId = id,
        title = title,
        coverUrl = cover,
        timeText = if (id == videoId) "正在播放" else time,
        isDark = isDark,
        area = area,
        isFree = isFree,
        coinPrice = coinPrice,
        onClick = { onSwitchVideo(id, title, cover) }
    )
}
