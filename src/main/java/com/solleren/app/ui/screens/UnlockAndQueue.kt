/*
 * Queues a batch of unlock records for download and reports how it went. For each record it skips
 * any that already has a task, re-unlocks an expired one through the API and then fetches a play
 * URL, creates a task and starts it. Three counters track the outcomes. At the end one summary
 * message is written to showMessage and the selection is cleared. The other state holders are
 * passed in only so that the list reload after a re-unlock can update them.
 */
package com.solleren.app.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.api.DownloadApiService
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.UnlockRecord
import com.solleren.app.services.DownloadManager
import kotlinx.coroutines.CoroutineScope

/**
 * 解锁视频并添加到下载队列
 */
suspend fun unlockAndQueue(
    token: String?,
    recordsCopy: List<UnlockRecord>,
    onSelectionChanged: (Set<Int>) -> Unit,
    downloadManager: DownloadManager,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    hasMore: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    currentPage: MutableIntState,
    records: MutableState<List<UnlockRecord>>,
    downloadStatusMap: MutableState<Map<Pair<Int, Int>, DownloadStatus>>,
    showMessage: MutableState<String?>
) {
    // Without a token nothing runs at all: no message is shown and the selection stays as it was.
    if (token.isNullOrEmpty()) {
        return
    }

    // reunlockCount is counted apart from the other two, so a record that re-unlocks but then
    // fails to get its download info adds to both reunlockCount and failCount.
    var successCount = 0
    var failCount = 0
    var reunlockCount = 0

    // Records are handled one after another, and each record's API calls finish before the next
    // record starts.
    for (record in recordsCopy) {
        try {
            // 检查是否已经在下载队列中
            val existingTask = downloadManager.getTaskByVideoIdAndEpisode(
                record.videoId,
                record.episode
            )
            if (existingTask != null) {
                Log.d("UnlockListScreen", "任务已存在，跳过: videoId=${record.videoId}, episode=${record.episode}")
                // An existing task counts as a success, so picking an already queued video again
                // is not reported as a failure.
                successCount++  // 视为成功
                continue
            }

            // 检查是否过期，过期则重新解锁
            val isExpired = record.isExpired()

            if (isExpired) {
                // 已过期，先重新解锁
                Log.d("UnlockListScreen", "资源已过期，重新解锁: videoId=${record.videoId}")

                // The Result wraps the call itself. A failed call takes the branch that logs the
                // exception instead of the one that reads the response map.
                val unlockResult = DownloadApiService.unlockDownload(record.videoId, token)
                if (unlockResult.isSuccess) {
                    val result = unlockResult.getOrNull()
                    // Only a Boolean true under "success" counts as unlocked. A null map or any
                    // other value goes to the branch that reads "message".
                    if (result?.get("success") == true) {
                        Log.d("UnlockListScreen", "重新解锁成功")
                        reunlockCount++

                        // 刷新列表数据
                        loadRecords(
                            coroutineScope = scope,
                            isLoading = { isLoading.value },
                            onLoadingChange = { isLoading.value = it },
                            hasMore = { hasMore.value },
                            onHasMoreChange = { hasMore.value = it },
                            token = token,
                            onError = { errorMessage.value = it },
                            currentPage = { currentPage.intValue },
                            onPageChange = { currentPage.intValue = it },
                            records = { records.value },
                            onRecordsChange = { records.value = it },
                            downloadManager = downloadManager,
                            onDownloadStatusChange = { downloadStatusMap.value = it },
                            refresh = true
                        )

                        // 重新获取下载信息并添加到队列
                        val newInfoResult = DownloadApiService.getDownloadInfo(record.videoId, token)
                        // By this point a refreshing list reload has been requested, and the
                        // download info is fetched again for the same videoId.
                        if (newInfoResult.isSuccess) {
                            val downloadInfo = newInfoResult.getOrNull()!!
                            val taskId = downloadManager.createTask(
                                videoId = record.videoId,
                                unlockRecordId = record.id,
                                videoTitle = record.videoTitle,
                                coverUrl = record.coverUrl,
                                downloadUrl = downloadInfo.playUrl,
                                episode = record.episode
                            )
                            // createTask returns an id that is narrowed with toInt() before it is
                            // passed to startDownload.
                            downloadManager.startDownload(taskId.toInt())
                            successCount++
                        } else {
                            Log.e("UnlockListScreen", "获取下载信息失败")
                            failCount++
                        }
                    } else {
                        // The message is only logged. It falls back to the default text when the
                        // key is missing or its value is not a String.
                        val errorMsg = result?.get("message") as? String ?: "解锁失败"
                        Log.e("UnlockListScreen", "重新解锁失败: $errorMsg")
                        failCount++
                    }
                } else {
                    Log.e("UnlockListScreen", "重新解锁异常: ${unlockResult.exceptionOrNull()?.message}")
                    failCount++
                }
            } else {
                // 未过期，直接添加到队列
                val infoResult = DownloadApiService.getDownloadInfo(record.videoId, token)
                // This path creates and starts the task the same way as the expired path, but with
                // no re-unlock, no list reload and no failure log.
                if (infoResult.isSuccess) {
                    val downloadInfo = infoResult.getOrNull()!!
                    val taskId = downloadManager.createTask(
                        videoId = record.videoId,
                        unlockRecordId = record.id,
                        videoTitle = record.videoTitle,
                        coverUrl = record.coverUrl,
                        downloadUrl = downloadInfo.playUrl,
                        episode = record.episode
                    )
                    downloadManager.startDownload(taskId.toInt())
                    successCount++
                } else {
                    failCount++
                }
            }
        } catch (e: Exception) {
            // Catching here, per record, means one exception only adds a failure, and the loop
            // carries on with the next record.
            e.printStackTrace()
            failCount++
        }
    }

    // 显示结果消息
    val message = buildString {
        if (reunlockCount > 0) {
            append("重新解锁 $reunlockCount 个，")
        }
        // For example, with three records where one re-unlock succeeds and one record fails, the
        // message reads "重新解锁 1 个，成功添加 2 个，失败 1 个".
        if (failCount == 0) {
            append("已添加 $successCount 个视频到下载队列")
        } else {
            append("成功添加 $successCount 个，失败 $failCount 个")
        }
    }
    // The message is set only once, after every record has been processed.
    showMessage.value = message

    // 清空选择
    onSelectionChanged(emptySet())
}
