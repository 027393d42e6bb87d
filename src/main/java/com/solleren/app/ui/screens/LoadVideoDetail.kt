package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import com.solleren.app.data.api.VideoPlayService
import com.solleren.app.data.api.VideoService
import com.solleren.app.data.model.Video
import com.solleren.app.data.model.VideoPlayDetail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the play detail of the episode in currentEpisode. The player gets the address only when
 * the server says the episode can be played; otherwise it stops. Unless only the episode changed,
 * the related videos (latest of the same area and category, without this video) are reloaded too.
 */
internal fun loadVideoDetail(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    videoId: Int,
    token: String?,
    currentEpisode: MutableState<Int>,
    exoPlayer: ExoPlayer,
    detail: MutableState<VideoPlayDetail?>,
    isPlayerReady: MutableState<Boolean>,
    isBuffering: MutableState<Boolean>,
    isLoadingRelated: MutableState<Boolean>,
    relatedVideos: MutableState<List<Video>>,
    showMessage: MutableState<String?>,
    episodeChanged: Boolean = false,
) {
    scope.launch {
        isLoading.value = true
        VideoPlayService.getVideoPlayDetail(videoId, currentEpisode.value, token)
            .onSuccess { loaded ->
                detail.value = loaded
                isPlayerReady.value = false
                val url = loaded.playUrl
                if (loaded.canPlay && !url.isNullOrEmpty()) {
                    isBuffering.value = true
                    exoPlayer.setMediaItem(MediaItem.fromUri(url))
                    exoPlayer.prepare()
                    exoPlayer.playWhenReady = true
                } else {
                    isBuffering.value = false
                    exoPlayer.stop()
                }
            }
            .onFailure { setShowMessage(showMessage, it.message ?: "加载失败") }
        isLoading.value = false

        val loaded = detail.value
        if (!episodeChanged && loaded != null) {
            isLoadingRelated.value = true
            val related = if (loaded.area == "low_member") {
                VideoService.getVipLatestVideos(token.orEmpty(), categoryId = loaded.categoryId)
            } else {
                VideoService.getSvipLatestVideos(token.orEmpty(), categoryId = loaded.categoryId)
            }
            related.onSuccess { response -> relatedVideos.value = response.videos.filter { it.id != videoId } }
            isLoadingRelated.value = false
        }
    }
}
