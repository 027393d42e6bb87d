/*
 * Draws the panel under the player: a row of favourite, share and download buttons, then the bold
 * video title. The favourite, download and dialog states live in MutableState holders owned by the
 * caller. The composable reads them through the read helpers to pick icons, labels and enabled
 * flags. It then hands the holders themselves, along with the scope, credentials and message
 * holder, to the action factories that build each button's click handler. The download button's
 * look comes from two inputs: a downloaded flag and the current task's status.
 */
package com.solleren.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Downloading
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.model.DownloadInfo
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.DownloadTask
import com.solleren.app.services.DownloadManager
import kotlinx.coroutines.CoroutineScope

/**
 * Declared on LazyItemScope so it can be placed as one item of a lazy list. The click handlers are
 * built anew in each composition from these parameters, so each one sees that composition's login
 * state, userId and token.
 */
@Composable
private fun LazyItemScope.VideoActionsItem(
            isDark: Boolean,
            videoTitle: String,
            favoritedState: MutableState<Boolean>,
            isLoggedIn: Boolean,
            userId: Int?,
            token: String?,
            onLoginRequired: () -> Unit,
            scope: CoroutineScope,
            videoId: Int,
            showMessageState: MutableState<String>,
            context: Context,
            downloadedState: MutableState<Boolean>,
            downloadTaskState: MutableState<DownloadTask?>,
            downloadManager: DownloadManager,
            downloadInfoToUnlockState: MutableState<DownloadInfo?>,
            showDownloadUnlockDialogState: MutableState<Boolean>,
            coverUrl: String
        ) {
            // Only vertical padding is applied here, so the button row spans the full width while
            // the title adds its own horizontal padding.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isDark) Color(0xFF1E1E1E) else Color.White)
                    .padding(vertical = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // ==================== 功能按钮区 ====================
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.Top
                ) {
                    // The filled heart and the accent tint both come from the favourited holder.
                    // The toggle action gets the holder itself rather than the value, so it can
                    // work with the state directly.
                    ActionButton(
                        icon = if (readFavorited(favoritedState)) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                        label = "收藏",
                        isDark = isDark,
                        isActive = readFavorited(favoritedState),
                        onClick = ToggleFavoriteAction(
                            isLoggedIn = isLoggedIn,
                            userId = userId,
                            token = token,
                            onLoginRequired = onLoginRequired,
                            scope = scope,
                            videoId = videoId,
                            isFavoritedState = favoritedState,
                            showMessageState = showMessageState
                        )
                    )

                    // Share has no active or disabled state, so it uses ActionButton's defaults:
                    // always enabled, never tinted.
                    ActionButton(
                        icon = Icons.Default.Share,
                        label = "分享",
                        isDark = isDark,
                        onClick = ShareVideoAction(
                            context = context,
                            showMessageState = showMessageState
                        )
                    )

                    // status is null when no task exists. DownloadActionButton then falls through
                    // to the plain download icon and label, and the button stays enabled.
                    DownloadActionButton(
                        isDownloaded = readDownloaded(downloadedState),
                        status = readDownloadTask(downloadTaskState)?.status,
                        isDark = isDark,
                        onClick = DownloadVideoAction(
                            isDownloadedState = downloadedState,
                            showMessageState = showMessageState,
                            isLoggedIn = isLoggedIn,
                            userId = userId,
                            token = token,
                            onLoginRequired = onLoginRequired,
                            scope = scope,
                            downloadManager = downloadManager,
                            videoId = videoId,
                            downloadInfoToUnlockState = downloadInfoToUnlockState,
                            showDownloadUnlockDialogState = showDownloadUnlockDialogState,
                            videoTitle = videoTitle,
                            coverUrl = coverUrl
                        )
                    )
                }

                // Fixed gap between the button row and the title.
                Spacer(modifier = Modifier.height(16.dp))

                // ==================== 视频标题 ====================
                TitleSection(videoTitle, isDark)
            }
        }

/** The download button of the action row. */
@Composable
internal fun DownloadActionButton(isDownloaded: Boolean, status: DownloadStatus?, isDark: Boolean, onClick: () -> Unit) {
    // Both the icon and the label check isDownloaded first, so a finished download shows the done
    // state whatever the task status is. The button is disabled while the status is DOWNLOADING or
    // PENDING, even if isDownloaded is true. Example: PENDING shows the plain download icon with
    // the waiting label, and the button is greyed out and cannot be clicked.
    ActionButton(
        icon = when {
            isDownloaded -> Icons.Default.CheckCircle
            status == DownloadStatus.DOWNLOADING -> Icons.Default.Downloading
            else -> Icons.Default.Download
        },
        label = when {
            isDownloaded -> "已下载"
            status == DownloadStatus.DOWNLOADING -> "下载中"
            // PAUSED changes only the label. Its icon stays the plain download icon, and the
            // button stays enabled.
            status == DownloadStatus.PAUSED -> "已暂停"
            status == DownloadStatus.PENDING -> "等待中"
            else -> "下载"
        },
        isDark = isDark,
        isActive = false,
        enabled = status != DownloadStatus.DOWNLOADING &&
            status != DownloadStatus.PENDING, // 下载中/等待中不可点击
        onClick = onClick
    )
}

/** One icon-over-label button of the action row; active tints it pink, disabled greys it out. */
@Composable
internal fun ActionButton(
    icon: ImageVector,
    label: String,
    isDark: Boolean,
    isActive: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val baseColor = if (isDark) Color.White else Color.Black
    // The disabled check runs first, so a button that is both active and disabled is drawn at 0.3
    // alpha, not in the accent colour. An enabled, inactive button uses 0.8 alpha of the base
    // colour.
    val color = when {
        !enabled -> baseColor.copy(alpha = 0.3f)
        isActive -> Color(0xFFFF4B8C)
        else -> baseColor.copy(alpha = 0.8f)
    }
    // clickable comes before padding, so the 8dp padding is part of the touch area. enabled =
    // false stops onClick from firing.
    Column(
        modifier = Modifier.clickable(enabled = enabled, onClick = onClick).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label also serves as the icon's content description. The icon and the text share one
        // tint.
        Icon(icon, contentDescription = label, tint = color, modifier = Modifier.size(24.dp))
        Spacer(modifier = Modifier.height(4.dp))
        Text(label, color = color, fontSize = 12.sp)
    }
}

/** The video title under the action row. */
@Composable
private fun TitleSection(videoTitle: String, isDark: Boolean) {
    // The title is drawn at full opacity, unlike the button labels, and carries its own 16dp side
    // padding.
    Text(
        videoTitle,
        color = if (isDark) Color.White else Color.Black,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(horizontal = 16.dp)
    )
}
