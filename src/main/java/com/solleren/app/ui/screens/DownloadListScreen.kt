/*
 * Shows the download tasks with a pause-all or start-all switch and, in multi-select mode, a
 * delete button for the selected tasks. DownloadManager's tasks flow is collected by a collector
 * handed tasksState, and the screen renders whatever list tasksState holds. Each row is drawn by
 * DownloadTaskRow, which also handles clicks and per-task pause and resume. Deletion goes through
 * a confirm dialog, and only then does deleteSelectedTasks run in the screen's coroutine scope.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.DownloadTask
import com.solleren.app.services.DownloadManager
import com.solleren.app.ui.components.ConfirmDialog
import com.solleren.app.ui.theme.LocalIsDarkTheme
import kotlinx.coroutines.launch

/**
 * The SVIP-cached tab of the sync screen: DownloadManager's tasks as DownloadTaskCards, a
 * pause-all/start-all switch and, in multi-select mode, deletion of the selected tasks.
 */
@Composable
fun DownloadListScreen(
    isMultiSelectMode: Boolean,
    selectedItems: Set<Int>,
    onSelectionChanged: (Set<Int>) -> Unit,
    onSelectionDismissed: () -> Unit = NoOpSelectionDismissed,
    navController: NavController,
    onOfflinePlayClick: (Int) -> Unit = NoOpOfflinePlayClick
) {
    val isDark = LocalIsDarkTheme.current
    val context = LocalContext.current
    // remember keeps one DownloadManager reference for as long as this screen stays in
    // composition, so getInstance is not called again on recomposition.
    val downloadManager = remember { DownloadManager.getInstance(context) }
    val tasksState = remember { mutableStateOf<List<DownloadTask>>(emptyList()) }
    // With the Unit key the collection starts once when the screen enters composition and is
    // cancelled when it leaves; recomposition does not restart it.
    LaunchedEffect(Unit) { downloadManager.tasks.collect(TasksStateCollector(tasksState)) }
    val scope = rememberCoroutineScope()
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Reading tasksState.value here means any new list assigned to tasksState recomposes the
    // screen.
    val items = tasksState.value
    val textColor = if (isDark) Color.White else Color.Black

    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = TogglePauseResumeAllClick {
                scope.launch(block = PauseOrResumeAllTasks(tasksState, downloadManager))
            }) {
                // If even one task is PAUSED the label reads start-all; for example, one paused
                // task among three downloading ones gives "全部开始". An empty list shows pause-all.
                Text(if (items.any { it.status == DownloadStatus.PAUSED }) "全部开始" else "全部暂停", color = textColor)
            }
            if (isMultiSelectMode) {
                // Disabled while nothing is selected, so the dialog only opens with at least one
                // selected id.
                TextButton(
                    onClick = DeleteSelectedClick(selectedItems.size) { showDeleteDialog = true },
                    enabled = selectedItems.isNotEmpty()
                ) { Text("删除", color = Color(0xFFE53935)) }
            }
        }
        if (items.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("暂无下载任务", color = textColor.copy(alpha = 0.38f))
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Rows are keyed by task id, so a row keeps its identity when the list reorders;
                // duplicate ids in items make LazyColumn throw.
                items(items.size, key = { items[it].id }) { index ->
                    DownloadTaskRow(
                        items, isDark, isMultiSelectMode, selectedItems,
                        onSelectionChanged, onOfflinePlayClick, downloadManager
                    )(this, index)
                }
            }
        }
    }

    if (showDeleteDialog) {
        // onConfirm copies selectedItems before closing, so deletion acts on the selection as it
        // was at confirm time.
        ConfirmDialog(
            title = "删除任务",
            message = "确定要删除选中的 ${selectedItems.size} 个任务吗？",
            confirmText = "删除",
            onConfirm = {
                val ids = selectedItems.toList()
                showDeleteDialog = false
                scope.launch { deleteSelectedTasks(ids, onSelectionChanged, onSelectionDismissed, downloadManager) }
            },
            onDismiss = { showDeleteDialog = false }
        )
    }
}
