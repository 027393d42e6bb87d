/*
 * Copies each emitted task list into the manager's _tasks state, replacing the previous list
 * wholesale.
 */
package com.solleren.app.services

import com.solleren.app.data.model.DownloadTask
import kotlinx.coroutines.flow.FlowCollector

/**
 * 任务列表更新器
 * 收集任务列表更新并更新内存缓存
 */
private class TasksCollector(
    private val manager: DownloadManager
) : FlowCollector<List<DownloadTask>> {
    override suspend fun emit(value: List<DownloadTask>) {
        manager._tasks.value = value
    }
}
