/*
 * Writes each list a flow emits into a Compose MutableState, replacing the previous list so
 * readers of the state see the new one.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.DownloadTask
import kotlinx.coroutines.flow.FlowCollector

internal class TasksStateCollector(
    private val tasksState: MutableState<List<DownloadTask>>
) : FlowCollector<List<DownloadTask>> {
    override suspend fun emit(value: List<DownloadTask>) { tasksState.value = value }
}
