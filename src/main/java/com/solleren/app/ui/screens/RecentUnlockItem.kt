/*
 * Renders the user's unlock records as one lazy-list item and turns a click on a record into a
 * switch to its downloaded video. RecentUnlockItem reads three MutableState holders during
 * composition, so new records, a new loading flag or a new status map recompose the section. The
 * status map is keyed by videoId, the same shape UnlockStatusCollector writes. RecentUnlockSection
 * lays the records out through PlaylistSectionColumn and passes a click back here. Here the video
 * id is resolved to a local task inside a launched coroutine before any switch.
 */
package com.solleren.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.UnlockRecord
import com.solleren.app.services.DownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 最近解锁记录
 */
internal class RecentUnlockItem(
    private val isDark: Boolean,
    private val onBack: () -> Unit,
    private val recentUnlockRecords: MutableState<List<UnlockRecord>>,
    private val isLoadingPlaylists: MutableState<Boolean>,
    private val recentUnlockDownloadStatus: MutableState<Map<Int, DownloadStatus?>>,
    private val scope: CoroutineScope,
    private val downloadManager: DownloadManager,
    private val onVideoSwitch: (Int) -> Unit,
    private val context: Context
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        RecentUnlockSection(
            title = "已转存",
            unlockRecords = recentUnlockRecords.value,
            isDark = isDark,
            isLoadingPlaylists = isLoadingPlaylists.value,
            unlockDownloadStatus = recentUnlockDownloadStatus.value,
            onItemClick = { videoId ->
                scope.launch {
                    // Records carry a videoId but onVideoSwitch takes a task id, so the record is
                    // first mapped to its download task. For example, a click on a video whose
                    // task 12 is COMPLETED switches to 12.
                    val task = downloadManager.getTaskByVideoId(videoId)
                    // Only a finished download is switched to. A missing task, or any other status
                    // such as DOWNLOADING or PAUSED, ends in the toast instead.
                    if (task != null && task.status == DownloadStatus.COMPLETED) {
                        onVideoSwitch(task.id)
                    } else {
                        Toast.makeText(context, "该资源暂未下载", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            onBack = onBack
        )
    }
}

/**
 * Titled list of the user's unlock records with each one's local download status; a click passes
 * the record's videoId on. Plain rows, so it can sit inside the screen's lazy list.
 */
@Composable
private fun RecentUnlockSection(
    title: String,
    unlockRecords: List<UnlockRecord>,
    isDark: Boolean,
    isLoadingPlaylists: Boolean,
    unlockDownloadStatus: Map<Int, DownloadStatus?>,
    onItemClick: (Int) -> Unit,
    onBack: () -> Unit,
) {
    val textColor = if (isDark) Color.White else Color.Black
    PlaylistSectionColumn(title, unlockRecords.size, isDark, isLoadingPlaylists, emptyText = "暂无转存记录") {
        // Every record is composed at once in the section's Column rather than lazily, so a long
        // record list builds all its rows up front.
        unlockRecords.forEach { record ->
            val status = unlockDownloadStatus[record.videoId]
            // The whole row is the click target, and the padding comes after clickable so the
            // touch area includes it.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onItemClick(record.videoId) }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                PlaylistCoverImage(record.coverUrl, isDark)
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives the text column the width left after the cover and spacer, so
                // long titles wrap inside the row.
                Column(Modifier.weight(1f)) {
                    Text(record.videoTitle, color = textColor, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Spacer(Modifier.height(4.dp))
                    // A record absent from the map, or mapped to null, falls to the else branch
                    // and reads 未下载. For example, episode 3 with DOWNLOADING reads 第3集 · 下载中.
                    Text(
                        "第${record.episode}集 · " + when (status) {
                            DownloadStatus.COMPLETED -> "已下载"
                            DownloadStatus.DOWNLOADING -> "下载中"
                            DownloadStatus.PAUSED -> "已暂停"
                            DownloadStatus.PENDING -> "等待中"
                            else -> "未下载"
                        },
                        color = textColor.copy(alpha = 0.5f),
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
