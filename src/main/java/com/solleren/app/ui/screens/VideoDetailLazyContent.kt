package com.solleren.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.foundation.lazy.LazyListScope
import androidx.media3.exoplayer.ExoPlayer
import com.solleren.app.data.model.DownloadInfo
import com.solleren.app.data.model.DownloadTask
import com.solleren.app.data.model.Video
import com.solleren.app.data.model.VideoPlayDetail
import com.solleren.app.services.DownloadManager
import kotlinx.coroutines.CoroutineScope

/**
 * Serves as the content lambda of a lazy list and adds the action row, the video info and, when
 * present, the related videos, in that order. Each item reads the state holders when it composes,
 * so a change recomposes only the items that read it.
 */
internal class VideoDetailLazyContent(
    private val isDark: Boolean,
    private val showMessage: MutableState<String?>,
    private val isFavorited: MutableState<Boolean>,
    private val downloadTask: MutableState<DownloadTask?>,
    private val isDownloaded: MutableState<Boolean>,
    private val detail: MutableState<VideoPlayDetail?>,
    private val isLoggedIn: Boolean,
    private val userId: Int?,
    private val token: String?,
    private val onLoginRequired: () -> Unit,
    private val scope: CoroutineScope,
    private val videoId: Int,
    private val context: Context,
    private val showDownloadEpisodeSelector: MutableState<Boolean>,
    private val downloadInfoForSelector: MutableState<DownloadInfo?>,
    private val downloadManager: DownloadManager,
    private val downloadInfoToUnlock: MutableState<DownloadInfo?>,
    private val showDownloadInsufficientDialog: MutableState<Boolean>,
    private val showDownloadUnlockDialog: MutableState<Boolean>,
    private val currentEpisode: MutableState<Int>,
    private val isLoading: MutableState<Boolean>,
    private val exoPlayer: ExoPlayer,
    private val isPlayerReady: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>,
    private val isLoadingRelated: MutableState<Boolean>,
    private val relatedVideos: MutableState<List<Video>>,
    private val onVideoClick: (Int) -> Unit,
    private val vipName: MutableState<String>,
    private val svipName: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Reads detail.value with !!, so detail must already be loaded before this list is shown,
        // or composing this item throws.
        lazyListScope.item {
            // Message callback is kept stable across recompositions for the same state holder
            val onShowMessage = remember(showMessage) { { message: String -> showMessage.value = message } }
            ActionButtonsSection(
                isFavorited.value,
                isDark,
                downloadTask.value,
                isDownloaded.value,
                detail.value!!.totalEpisodes,
                {
                    toggleFavorite(
                        isLoggedIn, userId, token, onLoginRequired, scope, videoId, isFavorited, showMessage
                    )
                },
                { shareVideo(context, showMessage) },
                {
                    requestDownload(
                        isLoggedIn, userId, token, onLoginRequired, scope, videoId,
                        showDownloadEpisodeSelector, downloadInfoForSelector, downloadManager, showMessage,
                        detail, downloadInfoToUnlock, showDownloadInsufficientDialog, showDownloadUnlockDialog
                    )
                },
                onShowMessage
            )
        }
        lazyListScope.item {
            VideoInfoSection(
                detail.value!!.title,
                detail.value!!.totalEpisodes,
                currentEpisode.value,
                isDark,
                { episode: Int ->
                    // Reload only when a different episode is picked
                    if (episode != currentEpisode.value) {
                        // The new episode is stored before loading because loadVideoDetail gets
                        // the currentEpisode holder itself and reads the episode to load from it.
                        currentEpisode.value = episode
                        loadVideoDetail(
                            scope, isLoading, videoId, token, currentEpisode, exoPlayer, detail,
                            isPlayerReady, isBuffering, isLoadingRelated, relatedVideos, showMessage, true
                        )
                    }
                }
            )
        }
        // With no related videos this item is left out, so the list holds two items instead of
        // three.
        if (relatedVideos.value.isNotEmpty()) {
            lazyListScope.item {
                RelatedVideosSection(
                    videos = relatedVideos.value,
                    userIsVip = detail.value!!.area == "low_member",
                    isDark = isDark,
                    onVideoClick = onVideoClick,
                    vipName = vipName.value,
                    svipName = svipName.value
                )
            }
        }
    }
}
