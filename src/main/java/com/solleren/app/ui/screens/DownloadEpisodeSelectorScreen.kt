/*
 * Renders a full-screen picker for choosing which episodes of a series to download, paging the
 * episodes in groups of 30 on a six-column grid. A single tap on an episode, or the batch button
 * in multi-select mode, runs the same decision: drop episodes that are already completed or
 * downloading, then call onUnlock at once if the series is unlocked or free. Otherwise the
 * remaining episodes are stored in pendingEpisodes and either the confirm-payment dialog or the
 * insufficient-balance dialog is raised, and the confirm dialog hands pendingEpisodes to onUnlock.
 * Completed and downloading sets come from the caller and drive both the cell styling and the
 * filtering. The internal overload of handleEpisodeUnlock adapts the same logic to callers that
 * keep the dialog state in MutableState holders.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.model.DownloadInfo
import com.solleren.app.ui.components.ConfirmDialog
import com.solleren.app.ui.components.ShowMessage

/**
 * 下载集数选择器
 */
@Composable
fun DownloadEpisodeSelectorScreen(
    downloadInfo: DownloadInfo,
    isDark: Boolean,
    downloadingEpisodes: Set<Int> = emptySet(),
    completedEpisodes: Set<Int> = emptySet(),
    externalMessage: String? = null,
    onClose: () -> Unit,
    onUnlock: (List<Int>) -> Unit,
    onMessage: (String) -> Unit,
    onDismissExternalMessage: () -> Unit = {}
) {
    // Switches what a cell tap does: in multi-select mode it toggles the episode in
    // selectedEpisodes, otherwise it starts the unlock flow for that one episode.
    var multiSelect by remember { mutableStateOf(false) }
    // Switching groups never touches this set, so selections made on one page survive while
    // viewing another; it is only cleared when multi-select is turned off.
    var selectedEpisodes by remember { mutableStateOf(setOf<Int>()) }
    var showConfirmDialog by remember { mutableStateOf(false) }
    var showInsufficientDialog by remember { mutableStateOf(false) }
    // Holds the filtered episodes while a dialog is open; it is always written before a dialog
    // flag is raised, so the confirm action reads the list that raised the dialog.
    var pendingEpisodes by remember { mutableStateOf<List<Int>>(emptyList()) }
    // Takes precedence over externalMessage in the overlay, so a local notice hides any caller
    // message until it is dismissed.
    var internalMessage by remember { mutableStateOf<String?>(null) }

    // 30 集一组
    val totalEpisodes = downloadInfo.totalEpisodes
    // Zero-based index of the visible group of 30 episodes.
    var activeGroup by remember { mutableStateOf(0) }
    // Ceiling division by 30, e.g. 61 episodes gives (61 + 29) / 30 = 3 groups (1-30, 31-60,
    // 61-61); 0 episodes gives 0 groups and no tabs.
    val groupCount = (totalEpisodes + 29) / 30
    val showGroups = groupCount > 1

    // With 61 episodes and activeGroup 2, start is 61 and end is min(90, 61) = 61, so the page
    // holds one cell; with 0 episodes the range 1..0 is empty and the grid shows nothing.
    val start = activeGroup * 30 + 1
    val end = minOf((activeGroup + 1) * 30, totalEpisodes)
    val currentEpisodes = (start..end).toList()

    // Only two palettes exist, picked by isDark, and they feed the background and the default text
    // and icon tint.
    val bgColor = if (isDark) Color(0xFF121212) else Color.White
    val textColor = if (isDark) Color.White else Color.Black

    Box(modifier = Modifier.fillMaxSize().background(bgColor)) {
        Column(modifier = Modifier.fillMaxSize()) {
            // 顶栏 - 关闭 + 多选
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "关闭",
                    tint = textColor,
                    modifier = Modifier
                        .size(24.dp)
                        .clickable {
                            // Closes without touching any selection or pending state; the caller
                            // decides what closing means.
                            onClose()
                        }
                )
                Text(
                    text = "选择下载集数",
                    color = textColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = if (multiSelect) "取消多选" else "多选",
                    color = Color(0xFFFF4B8C),
                    fontSize = 15.sp,
                    modifier = Modifier.clickable {
                        // Toggling off multi-select also empties the selection, which hides the
                        // batch bar and resets the grid's bottom padding.
                        multiSelect = !multiSelect
                        if (!multiSelect) selectedEpisodes = emptySet()
                    }
                )
            }

            // 分组标签
            if (showGroups) {
                // Tabs appear only when there is more than one group, and the row scrolls sideways
                // when there are too many to fit.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    (0 until groupCount).forEach { group ->
                        val startEp = group * 30 + 1
                        // The last tab's upper bound is clamped to the total, e.g. 45 episodes
                        // labels the second tab "31-45".
                        val endEp = minOf((group + 1) * 30, totalEpisodes)
                        // The highlighted tab is the one matching activeGroup; tapping any tab
                        // just reassigns activeGroup and recomposes the grid.
                        val selected = group == activeGroup
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .background(
                                    if (selected) Color(0xFFFF4B8C).copy(alpha = 0.15f)
                                    else if (isDark) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.06f)
                                )
                                .clickable { activeGroup = group }
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = "${startEp}-${endEp}",
                                fontSize = 14.sp,
                                color = if (selected) Color(0xFFFF4B8C) else if (isDark) Color.White.copy(alpha = 0.7f) else Color.Black.copy(alpha = 0.6f)
                            )
                        }
                    }
                }

                // The gap sits inside the tab branch, so without tabs the grid starts directly
                // under the top bar.
                Spacer(Modifier.height(12.dp))
            }

            // 集数网格
            LazyVerticalGrid(
                columns = GridCells.Fixed(6),
                modifier = Modifier.weight(1f).padding(horizontal = 16.dp),
                contentPadding = PaddingValues(bottom = if (multiSelect && selectedEpisodes.isNotEmpty()) 80.dp else 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Only the active group's episodes are laid out, never the whole series.
                items(currentEpisodes) { episodeNum ->
                    val localFinished = completedEpisodes.contains(episodeNum)
                    val isDownloading = downloadingEpisodes.contains(episodeNum)
                    val isSelected = selectedEpisodes.contains(episodeNum)

                    // The order of branches sets precedence: finished beats downloading, which
                    // beats selected, so an episode that is both selected and downloading looks
                    // like a downloading one.
                    val bg = when {
                        localFinished -> (if (isDark) Color.White else Color.Black).copy(alpha = 0.1f)
                        isDownloading -> Color(0xFFFF4B8C).copy(alpha = 0.25f)
                        isSelected -> Color(0xFFFF4B8C).copy(alpha = 0.25f)
                        isDark -> Color.White.copy(alpha = 0.1f)
                        else -> Color.Black.copy(alpha = 0.05f)
                    }
                    // Uses the same precedence as the background, with finished episodes drawn in
                    // green.
                    val fg = when {
                        localFinished -> Color(0xFF9CE090)
                        isDownloading -> Color(0xFFFF4B8C)
                        isSelected -> Color(0xFFFF4B8C)
                        isDark -> Color.White
                        else -> Color.Black
                    }

                    // aspectRatio(1f) with fillMaxWidth makes each cell a square as wide as its
                    // grid column.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(8.dp))
                            .background(bg)
                            .then(
                                if (multiSelect && !localFinished) {
                                    // Downloading episodes can still be selected here; they are
                                    // dropped later when the batch button filters the selection.
                                    Modifier.clickable {
                                        // isSelected is read at composition, and each toggle
                                        // recomposes the cell, so the captured value matches the
                                        // current set.
                                        selectedEpisodes = if (isSelected) {
                                            selectedEpisodes - episodeNum
                                        } else {
                                            selectedEpisodes + episodeNum
                                        }
                                    }
                                } else {
                                    // Finished cells land in this branch even in multi-select
                                    // mode, and the localFinished check makes their tap do
                                    // nothing.
                                    Modifier.clickable {
                                        if (!localFinished) {
                                            // Single taps go through the private helper, with
                                            // lambdas that write straight into this screen's
                                            // remembered state.
                                            handleEpisodeUnlock(
                                                info = downloadInfo,
                                                onUnlock = onUnlock,
                                                downloadingEpisodes = downloadingEpisodes,
                                                completedEpisodes = completedEpisodes,
                                                internalMessage = { internalMessage = it },
                                                pendingEpisodes = { pendingEpisodes = it },
                                                showInsufficientDialog = { showInsufficientDialog = it },
                                                showConfirmDialog = { showConfirmDialog = it },
                                                episodes = listOf(episodeNum)
                                            )
                                        }
                                    }
                                }
                            )
                            .border(
                                width = if (isSelected) 2.dp else 0.dp,
                                color = if (isSelected) Color(0xFFFF4B8C) else Color.Transparent,
                                shape = RoundedCornerShape(8.dp)
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Stacks the episode number over an optional status label that follows the
                        // same finished, downloading, selected precedence.
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = "$episodeNum",
                                color = fg,
                                fontSize = 13.sp,
                                textAlign = TextAlign.Center
                            )
                            if (localFinished) {
                                Text("√", color = Color(0xFF9CE090), fontSize = 10.sp)
                            } else if (isDownloading) {
                                Text("下载中", color = Color(0xFFFF4B8C), fontSize = 8.sp)
                            } else if (isSelected) {
                                Text("选中", color = Color(0xFFFF4B8C), fontSize = 8.sp)
                            }
                        }
                    }
                }
            }

            // 多选底部批量下载
            if (multiSelect && selectedEpisodes.isNotEmpty()) {
                // Shown only when multi-select is on and something is selected; the grid's bottom
                // padding grows to 80dp in the same case so the last row is not hidden behind this
                // bar.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shadowElevation = 8.dp,
                    color = if (isDark) Color(0xFF1E1E1E) else Color.White
                ) {
                    // Repeats the helper's decision inline for the whole selection, sorted
                    // ascending before filtering.
                    Button(
                        onClick = {
                            val toDownload = selectedEpisodes.sorted().filter {
                                // The button label counts the whole selection, so selecting 3
                                // episodes with one already downloading shows "下载3集" while
                                // onUnlock receives 2.
                                !completedEpisodes.contains(it) && !downloadingEpisodes.contains(it)
                            }
                            if (toDownload.isEmpty()) {
                                // Only reached when every selected episode is completed or
                                // downloading; no dialog or callback follows.
                                internalMessage = "所选集数已在下载列表中"
                            } else {
                                // 检查是否已解锁
                                if (downloadInfo.hasUnlockedDownload || downloadInfo.downloadCoinPrice <= 0) {
                                    // Unlocked or free series skip both dialogs and go straight to
                                    // the caller.
                                    onUnlock(toDownload)
                                } else if (downloadInfo.userBalance < downloadInfo.downloadCoinPrice) {
                                    // Pending is set before the flag, as in the helper, so the
                                    // dialog has the episodes ready.
                                    pendingEpisodes = toDownload
                                    showInsufficientDialog = true
                                } else {
                                    pendingEpisodes = toDownload
                                    showConfirmDialog = true
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF4B8C))
                    ) {
                        Icon(
                            imageVector = Icons.Default.Download,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = Color.White
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(
                            text = "下载${selectedEpisodes.size}集",
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }

        // 消息浮层
        ShowMessage(
            message = internalMessage ?: externalMessage,
            onDismiss = { internalMessage = null; onDismissExternalMessage() },
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 80.dp)
        )
    }

    // 付费确认弹窗
    if (showConfirmDialog) {
        // The price covers unlocking the whole series' downloads, not the chosen episodes;
        // confirming hides the dialog and then passes pendingEpisodes to onUnlock.
        ConfirmDialog(
            title = "下载视频",
            message = "确认支付【${downloadInfo.downloadCoinPrice}】金币解锁该系列全部下载内容？",
            confirmText = "确认",
            dismissText = "取消",
            onConfirm = {
                showConfirmDialog = false
                onUnlock(pendingEpisodes)
            },
            onDismiss = { showConfirmDialog = false; pendingEpisodes = emptyList() }
        )
    }

    // 金币不足弹窗
    if (showInsufficientDialog) {
        // If userBalance is a floating type, toInt truncates the shown balance, e.g. 12.9 displays
        // as 12. Confirming clears the pending list, closes the screen and only then sends
        // "coin_recharge" through onMessage.
        ConfirmDialog(
            title = "余额不足",
            message = "下载该资源需要【${downloadInfo.downloadCoinPrice}】金币，当前余额 ${downloadInfo.userBalance.toInt()}，金币不足，是否前往充值？",
            confirmText = "前往充值",
            dismissText = "取消",
            onConfirm = {
                showInsufficientDialog = false
                pendingEpisodes = emptyList()
                onClose()
                onMessage("coin_recharge")
            },
            onDismiss = { showInsufficientDialog = false; pendingEpisodes = emptyList() }
        )
    }
}

/**
 * 处理下载集数选择逻辑
 */
private fun handleEpisodeUnlock(
    info: DownloadInfo,
    onUnlock: (List<Int>) -> Unit,
    downloadingEpisodes: Set<Int>,
    completedEpisodes: Set<Int>,
    internalMessage: (String?) -> Unit,
    pendingEpisodes: (List<Int>) -> Unit,
    showInsufficientDialog: (Boolean) -> Unit,
    showConfirmDialog: (Boolean) -> Unit,
    episodes: List<Int>
) {
    // 过滤已下载/正在下载的
    val filtered = episodes.filter { ep ->
        !completedEpisodes.contains(ep) && !downloadingEpisodes.contains(ep)
    }
    // A single tap on an episode that is already downloading ends here with a notice and changes
    // no other state.
    if (filtered.isEmpty()) {
        internalMessage("所选集数已在下载列表中")
        return
    }

    // 已解锁：直接下载
    if (info.hasUnlockedDownload) {
        onUnlock(filtered)
        return
    }
    // 无需付费：直接下载
    if (info.downloadCoinPrice <= 0) {
        onUnlock(filtered)
        return
    }
    // 需付费：检查余额
    if (info.userBalance < info.downloadCoinPrice) {
        // Both paths store the filtered list first, so the confirm dialog later passes exactly
        // these episodes to onUnlock.
        pendingEpisodes(filtered)
        showInsufficientDialog(true)
    } else {
        pendingEpisodes(filtered)
        showConfirmDialog(true)
    }
}

/**
 * handleEpisodeUnlock for the click handlers that hold the dialog state as state holders; with no
 * download info loaded yet nothing happens.
 */
internal fun handleEpisodeUnlock(
    downloadInfo: DownloadInfo?,
    onUnlock: (List<Int>) -> Unit,
    downloadingEpisodes: Set<Int>,
    completedEpisodes: Set<Int>,
    internalMessage: MutableState<String>,
    pendingEpisodes: MutableState<List<Int>>,
    showInsufficientDialog: MutableState<Boolean>,
    showConfirmDialog: MutableState<Boolean>,
    indices: List<Int>
) {
    // With no download info there is nothing to price or filter, so the call is a no-op.
    if (downloadInfo == null) return
    // The lambdas write into the holders; a null message becomes an empty string because the
    // message holder cannot hold null, and indices is passed unchanged as the episode list.
    handleEpisodeUnlock(
        downloadInfo, onUnlock, downloadingEpisodes, completedEpisodes,
        { internalMessage.value = it.orEmpty() }, { pendingEpisodes.value = it },
        { showInsufficientDialog.value = it }, { showConfirmDialog.value = it },
        indices
    )
}
