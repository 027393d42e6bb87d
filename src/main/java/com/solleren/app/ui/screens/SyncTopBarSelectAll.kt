/*
 * Provides a pink select-all button for a row, which toggles the selection of download tasks. A
 * click first goes through canToggleSelectAllByCategory, which lets tab 0 proceed and, on any
 * other tab, calls the unlock callback and stops. On tab 0 the click gathers the ids of the tab's
 * tasks and then either clears the shared selection or replaces it with those ids.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.model.DownloadTask

internal class SyncTopBarSelectAll(
    private val mainTab: MutableState<Int>,
    private val selectedTaskIds: MutableState<Set<Int>>,
    private val tasks: State<List<DownloadTask>>,
    private val onRequestUnlockSelectAll: () -> Int
) {
    @Composable
    operator fun RowScope.invoke() {
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .clickable(interactionSource = interactionSource, indication = null) {
                    if (!canToggleSelectAllByCategory(
                            mainTab.value,
                            selectedTaskIds,
                            tasks,
                            onRequestUnlockSelectAll
                        )
                    ) return@clickable
                    val idsInTab = filteredTasksForMainTab(tasks.value, mainTab.value).map { it.id }.toSet()
                    // An empty tab never counts as all selected, so it takes the else branch and
                    // sets the selection to the empty id set. For example, with tasks 1, 2 and 3,
                    // a selection of {1, 2, 3} clears to empty, while a selection of {2} becomes
                    // {1, 2, 3}.
                    val allSelected = idsInTab.isNotEmpty() && idsInTab.all { it in selectedTaskIds.value }
                    // Ids selected outside the tab are dropped in both branches, because the whole
                    // set is replaced.
                    selectedTaskIds.value = if (allSelected) emptySet() else idsInTab
                }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Text("全选", color = Color(0xFFFF4B8C), fontSize = 16.sp)
        }
    }
}

/**
 * Select-all acts on the download tasks only on tab 0; on the unlocked tab it is handed to the
 * unlock list (as SyncScreen does) and the click goes no further.
 */
private fun canToggleSelectAllByCategory(
    mainTab: Int,
    selectedTaskIds: MutableState<Set<Int>>,
    tasks: State<List<DownloadTask>>,
    onRequestUnlockSelectAll: () -> Int
): Boolean {
    if (mainTab == 0) return true
    // The Int returned here is ignored, and the call only hands select-all over to the unlock
    // list.
    onRequestUnlockSelectAll()
    return false
}

/** Tab 0 lists every download task; the unlocked tab holds none of them. */
private fun filteredTasksForMainTab(tasks: List<DownloadTask>, mainTab: Int): List<DownloadTask> =
    if (mainTab == 0) tasks else emptyList()
