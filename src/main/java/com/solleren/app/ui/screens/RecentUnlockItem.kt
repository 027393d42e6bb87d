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
                    // The lookup runs in the given scope. If that scope is cancelled, neither the
                    // switch nor the toast happens.
                    val task = downloadManager.getTaskByVideoId(videoId)
                    // Only a COMPLETED task switches, using its task id. Any other status, or no
                    // task at all, shows the toast, even for downloads in progress.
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
