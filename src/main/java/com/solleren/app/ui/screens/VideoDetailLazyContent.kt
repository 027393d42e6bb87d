/*
 * Builds the lower part of a video detail screen as lazy list items: a row of action buttons, the
 * title with episode chips, and a grid of related videos. VideoDetailLazyContent holds the
 * screen's state holders and callbacks, and when it is invoked with a LazyListScope it adds these
 * items. Their clicks lead to toggleFavorite, shareVideo, requestDownload and loadVideoDetail.
 * Results come back only through the shared MutableState objects, so any dialog, message or reload
 * shows wherever those states are observed. Every item reads detail with !!, so detail must be
 * non-null whenever they compose.
 */
package com.solleren.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.exoplayer.ExoPlayer
import com.solleren.app.data.api.DownloadApiService
import com.solleren.app.data.model.DownloadInfo
import com.solleren.app.data.model.DownloadTask
import com.solleren.app.data.model.Video
import com.solleren.app.data.model.VideoPlayDetail
import com.solleren.app.services.DownloadManager
import com.solleren.app.ui.components.VideoGrid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements the function type (LazyListScope) -> Unit, so an instance can be passed where a lazy
 * list content lambda is expected. Each constructor value is either a state holder that the items
 * read or write, or a value handed on unchanged to the action helpers.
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
    // Always adds the action and info items. The related-videos check runs here rather than inside
    // an item, so it reflects the list at the moment the content is built.
    override fun invoke(lazyListScope: LazyListScope) {
        lazyListScope.item {
            // Message callback is kept stable across recompositions for the same state holder
            val onShowMessage = remember(showMessage) { { message: String -> showMessage.value = message } }
            // The !! on detail throws if the items compose before any detail has been loaded.
            ActionButtonsSection(
                isFavorited.value,
                isDark,
                downloadTask.value,
                isDownloaded.value,
                detail.value!!.totalEpisodes,
                {
                    // toggleFavorite gets the state holders themselves, not their values, so it
                    // can update isFavorited and showMessage directly.
                    toggleFavorite(
                        isLoggedIn, userId, token, onLoginRequired, scope, videoId, isFavorited, showMessage
                    )
                },
                { shareVideo(context, showMessage) },
                {
                    // The state holders are passed to requestDownload below, which decides which
                    // of them to change from the server's download info.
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
            // The title and episode count are read from detail each time this item composes, so
            // loading a new detail updates them.
            VideoInfoSection(
                detail.value!!.title,
                detail.value!!.totalEpisodes,
                currentEpisode.value,
                isDark,
                { episode: Int ->
                    // Reload only when a different episode is picked
                    if (episode != currentEpisode.value) {
                        // The holder is updated before loadVideoDetail runs, and that call
                        // receives the holder rather than a number, so it sees the new episode.
                        // With episode 3 playing, tapping chip 3 does nothing, while tapping chip
                        // 5 sets 5 and then reloads.
                        currentEpisode.value = episode
                        loadVideoDetail(
                            scope, isLoading, videoId, token, currentEpisode, exoPlayer, detail,
                            isPlayerReady, isBuffering, isLoadingRelated, relatedVideos, showMessage, true
                        )
                    }
                }
            )
        }
        if (relatedVideos.value.isNotEmpty()) {
            lazyListScope.item {
                // userIsVip is true only when the detail's area equals "low_member"; any other
                // value gives false.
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

/**
 * Favourite, share and download buttons of the detail page. An already downloaded video is not
 * requested again; the message points to the downloads instead.
 */
@Composable
private fun ActionButtonsSection(
    isFavorited: Boolean,
    isDark: Boolean,
    downloadTask: DownloadTask?,
    isDownloaded: Boolean,
    totalEpisodes: Int,
    onFavoriteClick: () -> Unit,
    onShareClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onShowMessage: (String) -> Unit,
) {
    // Uses the same dark background as VideoInfoSection, so the two items read as one block.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isDark) Color(0xFF1E1E1E) else Color.White)
            .padding(vertical = 16.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top
    ) {
        // The flag picks both the filled or outlined heart and the active styling, so the two
        // always agree.
        ActionButton(
            icon = if (isFavorited) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
            label = "收藏",
            isDark = isDark,
            isActive = isFavorited,
            onClick = onFavoriteClick
        )
        ActionButton(icon = Icons.Default.Share, label = "分享", isDark = isDark, onClick = onShareClick)
        // The task status is null when no download task exists. The click branch below decides
        // between showing a message and starting a request.
        DownloadActionButton(isDownloaded, downloadTask?.status, isDark) {
            if (isDownloaded) onShowMessage("视频已下载，请到\"我的下载\"中播放") else onDownloadClick()
        }
    }
}

/** Title and, for a series, the episode chips; the current episode is highlighted. */
@Composable
private fun VideoInfoSection(
    title: String,
    totalEpisodes: Int,
    currentEpisode: Int,
    isDark: Boolean,
    onEpisodeSelect: (Int) -> Unit,
) {
    // One colour is shared by the title and the unselected chips. A selected chip instead gets
    // white text on the pink fill.
    val textColor = if (isDark) Color.White else Color.Black
    Column(
        Modifier
            .fillMaxWidth()
            .background(if (isDark) Color(0xFF1E1E1E) else Color.White)
            .padding(vertical = 12.dp)
    ) {
        Text(title, color = textColor, fontSize = 16.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 16.dp))
        // Chips appear only for more than one episode; with 0 or 1 episodes only the title is
        // shown.
        if (totalEpisodes > 1) {
            Spacer(Modifier.height(10.dp))
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // List indices start at 0 and episodes at 1, so index 0 becomes chip "第1集", and
                // that chip is selected when currentEpisode is 1.
                items(totalEpisodes) { index ->
                    val episode = index + 1
                    val selected = episode == currentEpisode
                    // Background and click come before padding in the modifier chain, so the whole
                    // padded chip is coloured and tappable.
                    Text(
                        "第${episode}集",
                        color = if (selected) Color.White else textColor,
                        fontSize = 13.sp,
                        modifier = Modifier
                            .background(
                                if (selected) Color(0xFFFF4B8C) else textColor.copy(alpha = 0.08f),
                                RoundedCornerShape(6.dp)
                            )
                            .clickable { onEpisodeSelect(episode) }
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                    )
                }
            }
        }
    }
}

/** "相关推荐" heading over a grid of the related videos. */
@Composable
private fun RelatedVideosSection(
    videos: List<Video>,
    userIsVip: Boolean,
    isDark: Boolean,
    onVideoClick: (Int) -> Unit,
    vipName: String,
    svipName: String,
) {
    // The heading and grid share the column's 16dp padding on all sides.
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text("相关推荐", color = if (isDark) Color.White else Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        // The VIP flag and both tier names are handed to the grid unchanged.
        VideoGrid(videos = videos, isVip = userIsVip, onVideoClick = onVideoClick, vipName = vipName, svipName = svipName)
    }
}

/**
 * Download button of the detail page. Without a login the login prompt opens. A series opens the
 * episode selector with its download info; a single video that is unlocked is queued at once;
 * otherwise the coin balance decides between the unlock dialog and the insufficient-balance
 * dialog.
 */
internal fun requestDownload(
    isLoggedIn: Boolean,
    userId: Int?,
    token: String?,
    onLoginRequired: () -> Unit,
    scope: CoroutineScope,
    videoId: Int,
    showDownloadEpisodeSelector: MutableState<Boolean>,
    downloadInfoForSelector: MutableState<DownloadInfo?>,
    downloadManager: DownloadManager,
    showMessage: MutableState<String?>,
    detail: MutableState<VideoPlayDetail?>,
    downloadInfoToUnlock: MutableState<DownloadInfo?>,
    showDownloadInsufficientDialog: MutableState<Boolean>,
    showDownloadUnlockDialog: MutableState<Boolean>,
) {
    // A missing userId or token also leads to the login prompt, even when isLoggedIn is true.
    // Nothing is requested in that case.
    if (!isLoggedIn || userId == null || token == null) {
        onLoginRequired()
        return
    }
    // The network call runs in the caller's scope. Each outcome is written to state holders rather
    // than returned.
    scope.launch {
        // On failure, the exception's message is shown, or a fixed fallback text when the message
        // is null.
        DownloadApiService.getDownloadInfo(videoId, token)
            .onSuccess { info ->
                when {
                    // The series check comes first, so a series always opens the selector,
                    // whatever its unlock state or the balance. For example, 12 episodes with an
                    // unlocked download still open the selector.
                    info.totalEpisodes > 1 -> {
                        downloadInfoForSelector.value = info
                        setShowDownloadEpisodeSelector(showDownloadEpisodeSelector, true)
                    }
                    info.hasUnlockedDownload -> {
                        // A missing unlock record is passed as id 0. The cover comes from the
                        // loaded detail and is null when no detail is present.
                        val taskId = downloadManager.createTask(
                            videoId, info.unlockRecord?.id ?: 0, info.title, readDetail(detail)?.cover, info.playUrl
                        )
                        // The id returned by createTask is converted to Int before being handed to
                        // startDownload.
                        downloadManager.startDownload(taskId.toInt())
                        setShowMessage(showMessage, "已添加到下载队列")
                    }
                    // Equal balance and price fall through to the unlock dialog. A balance of 30
                    // against a price of 50 opens the insufficient dialog, while 50 against 50
                    // opens the unlock dialog.
                    info.userBalance < info.downloadCoinPrice -> {
                        // The info is stored before the flag is raised, so the dialog finds it
                        // when it appears.
                        setDownloadInfoToUnlock(downloadInfoToUnlock, info)
                        setShowDownloadInsufficientDialog(showDownloadInsufficientDialog, true)
                    }
                    else -> {
                        // Same order as the branch above: info first, then the flag, so the unlock
                        // dialog can read the price and title.
                        setDownloadInfoToUnlock(downloadInfoToUnlock, info)
                        setShowDownloadUnlockDialog(showDownloadUnlockDialog, true)
                    }
                }
            }
            .onFailure { setShowMessage(showMessage, it.message ?: "获取下载信息失败") }
    }
}
