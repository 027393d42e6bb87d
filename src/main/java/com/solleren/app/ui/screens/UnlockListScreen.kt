/*
 * Shows the signed-in user's unlock records as a list with three sub-tabs (all, not expired and
 * expired), plus multi-select download and delete actions confirmed through dialogs.
 * UnlockListScreen keeps all list state in remembered holders and passes them to the item renderer
 * and to the delete and download actions, so every part writes into the same state. loadRecords
 * fetches pages from DownloadApiService through getter and setter lambdas over that state.
 * loadDownloadStatus rebuilds a map from (videoId, episode) to download status from
 * DownloadManager. That map is rebuilt after each successful page and whenever the manager's tasks
 * flow emits.
 */
package com.solleren.app.ui.screens

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.solleren.app.data.api.DownloadApiService
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.UnlockRecord
import com.solleren.app.data.model.UnlockRecordsResponse
import com.solleren.app.services.DownloadManager
import com.solleren.app.ui.components.ConfirmDialog
import com.solleren.app.ui.components.LoginPromptView
import com.solleren.app.ui.components.ShowMessage
import com.solleren.app.ui.theme.LocalIsDarkTheme
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Selection is hoisted: the caller owns isMultiSelectMode and selectedUnlockIds, and this screen
 * only reports new sets through onSelectionChanged. selectAllTrigger works as a counter, and each
 * new positive value asks for every loaded record to be selected.
 */
@Composable
fun UnlockListScreen(
        isMultiSelectMode: Boolean,
        selectedUnlockIds: Set<Int>,
        onSelectionChanged: (Set<Int>) -> Unit,
        onExitMultiSelectMode: () -> Unit = {},
        isLoggedIn: Boolean,
        token: String?,
        navController: NavController,
        selectAllTrigger: Int = 0,
        onOfflinePlayClick: (Int) -> Unit = {}
) {
    val isDark = LocalIsDarkTheme.current
    // Each shared value is kept both as a MutableState holder and as a delegated var. The holders
    // go to UnlockListItemContent and the dialog actions so they can update the same state, while
    // the vars are used for reads and writes here.
    val recordsState = remember { mutableStateOf<List<UnlockRecord>>(emptyList()) }
    var records by recordsState
    val isLoadingState = remember { mutableStateOf(false) }
    var isLoading by isLoadingState
    val hasMoreState = remember { mutableStateOf(true) }
    var hasMore by hasMoreState
    // Holds the page that the next non-refresh load will request; it starts at 1 and only
    // loadRecords moves it.
    val currentPageState = remember { mutableIntStateOf(1) }
    var currentPage by currentPageState
    val errorMessageState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorMessageState
    val showMessageState = remember { mutableStateOf<String?>(null) }
    var showMessage by showMessageState
    // 0 shows all records, 1 shows records that are not expired and 2 shows expired ones. It is
    // kept with remember only, so it returns to 0 whenever the screen leaves composition.
    var subTab by remember { mutableIntStateOf(0) }
    // Keyed by (videoId, episode), the same pair loadDownloadStatus builds from each download
    // task.
    val downloadStatusMapState = remember { mutableStateOf<Map<Pair<Int, Int>, DownloadStatus>>(emptyMap()) }
    var downloadStatusMap by downloadStatusMapState
    var showDeleteDialog by remember { mutableStateOf(false) }
    var recordsToDelete by remember { mutableStateOf<List<Int>>(emptyList()) }
    // A snapshot of the selection taken when delete is tapped, so the dialog's count and the
    // deletion use the same ids even if the selection changes while the dialog is open.
    var pendingDeleteIds by remember { mutableStateOf<Set<Int>>(emptySet()) }
    var showDownloadDialog by remember { mutableStateOf(false) }
    var recordsToDownload by remember { mutableStateOf<List<UnlockRecord>>(emptyList()) }
    // The same kind of snapshot as pendingDeleteIds, taken when download is tapped.
    var pendingDownloadIds by remember { mutableStateOf<Set<Int>>(emptySet()) }
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // remember keeps the one instance across recompositions instead of looking it up again on
    // every pass.
    val downloadManager = remember { DownloadManager.getInstance(context) }

    // Runs when the screen enters composition and again whenever isLoggedIn changes. Logging out
    // loads nothing and does not clear records already held. A change of token alone does not
    // restart this effect.
    LaunchedEffect(isLoggedIn) {
        if (isLoggedIn) {
            // The lambdas read and write the delegated state at call time. loadRecords therefore
            // sees the values current when its coroutine runs, not the values from when it was
            // called.
            loadRecords(
                    coroutineScope = coroutineScope,
                    isLoading = { isLoading },
                    onLoadingChange = { isLoading = it },
                    hasMore = { hasMore },
                    onHasMoreChange = { hasMore = it },
                    token = token,
                    onError = { errorMessage = it },
                    currentPage = { currentPage },
                    onPageChange = { currentPage = it },
                    records = { records },
                    onRecordsChange = { records = it },
                    downloadManager = downloadManager,
                    onDownloadStatusChange = { downloadStatusMap = it },
                    refresh = true
            )
        }
    }

    // Each new emission of the manager's tasks flow recomposes the screen and restarts the effect
    // below.
    val tasks by downloadManager.tasks.collectAsState()

    // Keyed on the collected tasks, but the map is rebuilt from downloadManager.getTasks(), not
    // from this value.
    LaunchedEffect(tasks) {
        loadDownloadStatus(coroutineScope, downloadManager) { downloadStatusMap = it }
    }

    // 监听全选触发（通过 trigger 值变化）
    LaunchedEffect(selectAllTrigger) {
        // Only positive values act, so the default 0 never selects anything. Ids come from the
        // full list regardless of subTab. If the trigger fires while records is empty, nothing is
        // selected, and the effect does not run again when records arrive later.
        if (selectAllTrigger > 0 && records.isNotEmpty()) {
            val allIds = records.map { it.id }.toSet()
            onSelectionChanged(allIds)
        }
    }

    // 使用 Box + TopStart，确保内容从顶部开始显示
    Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
    ) {
        Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
        ) {
            // A logged-out user sees only the prompt, whose login action navigates to the "login"
            // route; the sub-tabs and the list are not shown.
            if (!isLoggedIn) {
                LoginPromptView(
                        title = "登录后查看解锁记录",
                        onLogin = { navController.navigate("login") },
                        isDark = isDark
                )
            } else {
                // Recomputed on every recomposition. Because isExpired compares against the
                // current time, a record moves to the expired tab only on the first recomposition
                // after its expiry.
                val filteredRecords =
                        when (subTab) {
                            1 -> records.filter { !it.isExpired() }
                            2 -> records.filter { it.isExpired() }
                            else -> records
                        }

                // Badge counts come from the full list, so they stay the same whichever tab is
                // selected.
                SubTabBar(
                        subTab = subTab,
                        onSubTabChanged = { subTab = it },
                        isMultiSelectMode = isMultiSelectMode,
                        selectedCount = selectedUnlockIds.size,
                        isDark = isDark,
                        transferringCount = records.count { !it.isExpired() },
                        expiredCount = records.count { it.isExpired() },
                        onDownloadSelected = {
                            if (selectedUnlockIds.isNotEmpty()) {
                                // Both the ids and the matching loaded records are captured here.
                                // The dialog itself recomputes the records from
                                // pendingDownloadIds.
                                pendingDownloadIds = selectedUnlockIds
                                recordsToDownload = records.filter { it.id in selectedUnlockIds }
                                showDownloadDialog = true
                            }
                        },
                        onDeleteSelected = {
                            if (selectedUnlockIds.isNotEmpty()) {
                                // The selection is copied into pendingDeleteIds so that the
                                // confirm handler does not depend on the live selection.
                                pendingDeleteIds = selectedUnlockIds
                                recordsToDelete = selectedUnlockIds.toList()
                                showDeleteDialog = true
                            }
                        }
                )

                // Branch order matters. The spinner and the error view replace the list only while
                // no records are loaded. Once records exist, a load in progress shows a footer row
                // and a failed load leaves the list visible.
                when {
                    isLoading && records.isEmpty() -> {
                        Box(
                                modifier =
                                        Modifier.fillMaxSize()
                                                .background(
                                                        if (isDark) Color(0xFF121212)
                                                        else Color(0xFFF5F5F5)
                                                ),
                                contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator()
                        }
                    }
                    // Reached only when no records are loaded, because of the branch order above.
                    errorMessage != null && records.isEmpty() -> {
                        Box(
                                modifier =
                                        Modifier.fillMaxSize()
                                                .background(
                                                        if (isDark) Color(0xFF121212)
                                                        else Color(0xFFF5F5F5)
                                                ),
                                contentAlignment = Alignment.Center
                        ) {
                            Column(
                                    verticalArrangement = Arrangement.spacedBy(12.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(text = errorMessage ?: "", color = Color(0xFFE53935), fontSize = 14.sp)
                                // Retry performs a full refresh with the same arguments as the
                                // login effect. The isLoading guard in loadRecords ignores the tap
                                // while a load is running.
                                Button(
                                        onClick = {
                                            loadRecords(
                                                    coroutineScope = coroutineScope,
                                                    isLoading = { isLoading },
                                                    onLoadingChange = { isLoading = it },
                                                    hasMore = { hasMore },
                                                    onHasMoreChange = { hasMore = it },
                                                    token = token,
                                                    onError = { errorMessage = it },
                                                    currentPage = { currentPage },
                                                    onPageChange = { currentPage = it },
                                                    records = { records },
                                                    onRecordsChange = { records = it },
                                                    downloadManager = downloadManager,
                                                    onDownloadStatusChange = { downloadStatusMap = it },
                                                    refresh = true
                                            )
                                        },
                                        colors =
                                                ButtonDefaults.buttonColors(
                                                        containerColor = Color(0xFFFF4B8C)
                                                )
                                ) { Text("重试") }
                            }
                        }
                    }
                    // This can show while other tabs hold records. For example, with every record
                    // expired, tab 1 filters to an empty list and shows this text.
                    filteredRecords.isEmpty() -> {
                        Box(
                                modifier =
                                        Modifier.fillMaxSize()
                                                .background(
                                                        if (isDark) Color(0xFF121212)
                                                        else Color(0xFFF5F5F5)
                                                ),
                                contentAlignment = Alignment.Center
                        ) {
                            Text(
                                    text = "暂无解锁记录",
                                    color = (if (isDark) Color.White else Color.Black).copy(alpha = 0.38f),
                                    fontSize = 16.sp
                            )
                        }
                    }
                    else -> {
                        LazyColumn(
                                modifier =
                                        Modifier.fillMaxSize()
                                                .background(
                                                        if (isDark) Color(0xFF121212)
                                                        else Color(0xFFF5F5F5)
                                                ),
                                contentPadding = PaddingValues(16.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // UnlockListItemContent returns a function that is called here with
                            // the item scope and the index into filteredRecords. It also receives
                            // the state holders, so it can change records, paging and messages
                            // directly.
                            items(filteredRecords.size) { index: Int ->
                                UnlockListItemContent(
                                        filteredRecords = filteredRecords,
                                        isDark = isDark,
                                        isMultiSelectMode = isMultiSelectMode,
                                        selectedUnlockIds = selectedUnlockIds,
                                        downloadStatusMapState = downloadStatusMapState,
                                        onSelectionChanged = onSelectionChanged,
                                        scope = coroutineScope,
                                        downloadManager = downloadManager,
                                        onOfflinePlayClick = onOfflinePlayClick,
                                        showMessageState = showMessageState,
                                        hasMoreState = hasMoreState,
                                        isLoadingState = isLoadingState,
                                        token = token,
                                        errorMessageState = errorMessageState,
                                        currentPageState = currentPageState,
                                        recordsState = recordsState
                                )(this, index)
                            }
                            // Adds a footer row after the items whenever a load is running,
                            // including a refresh started from within the list.
                            if (isLoading) {
                                item {
                                    CloudLoadingMore()
                                }
                            }
                        }
                    }
                }
            }
        }

        // Placed in the outer Box after the Column so it draws over the list, anchored 80dp above
        // the bottom. Children set it through showMessageState, and dismissing it clears it to
        // null.
        ShowMessage(
                message = showMessage,
                onDismiss = { showMessage = null },
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 80.dp),
        )
    }

    // Both buttons close the dialog and clear the pending snapshot. Dismissing leaves the current
    // selection unchanged.
    if (showDeleteDialog) {
        ConfirmDialog(
                title = "删除记录",
                message = "确定要删除选中的 ${pendingDeleteIds.size} 条记录吗？",
                confirmText = "删除",
                dismissText = "取消",
                onConfirm = {
                    val ids = pendingDeleteIds.toList()
                    showDeleteDialog = false
                    pendingDeleteIds = emptySet()
                    recordsToDelete = emptyList()
                    coroutineScope.launch {
                        // The ids are copied before pendingDeleteIds is cleared, since the action
                        // would otherwise receive an empty set. The dialog closes at once, and the
                        // action runs in a coroutine with the shared state holders.
                        DeleteSelectedRecordsAction(
                                token = token,
                                idsToDelete = ids,
                                onSelectionChanged = onSelectionChanged,
                                onExitMultiSelectMode = onExitMultiSelectMode,
                                scope = coroutineScope,
                                isLoading = isLoadingState,
                                hasMore = hasMoreState,
                                errorMessage = errorMessageState,
                                currentPage = currentPageState,
                                records = recordsState,
                                downloadManager = downloadManager,
                                downloadStatusMap = downloadStatusMapState
                        ).run()
                    }
                },
                onDismiss = {
                    showDeleteDialog = false
                    pendingDeleteIds = emptySet()
                    recordsToDelete = emptyList()
                }
        )
    }

    // The counts and message below are recomputed on every recomposition while the dialog is open.
    if (showDownloadDialog) {
        val selectedCount = pendingDownloadIds.size
        // Filtering the current records means a pending id that is no longer loaded drops out
        // here, while selectedCount still counts it.
        val selectedRecords = records.filter { it.id in pendingDownloadIds }
        val expiredCount = selectedRecords.count { it.isExpired() }
        // Only expired records add to the cost. For example, with three selected records of which
        // two are expired at 10 and 15 coins, expiredCount is 2 and totalCoinAmount is 25.
        val totalCoinAmount = selectedRecords.filter { it.isExpired() }.sumOf { it.coinAmount }

        // The cost message is chosen as soon as one selected record is expired; otherwise a plain
        // confirmation is shown.
        val dialogMessage =
                if (expiredCount > 0) {
                    "选中的 $selectedCount 个视频中，有 $expiredCount 个已过期，需要支付 $totalCoinAmount 金币重新解锁。是否继续？"
                } else {
                    "确定要下载选中的 $selectedCount 个视频吗？"
                }

        ConfirmDialog(
                title = "下载视频",
                message = dialogMessage,
                confirmText = "下载",
                dismissText = "取消",
                onConfirm = {
                    val recordsToDownloadList = selectedRecords.toList()
                    showDownloadDialog = false
                    pendingDownloadIds = emptySet()
                    recordsToDownload = emptyList()
                    coroutineScope.launch {
                        // Receives a copy of the selected records made before the pending state
                        // was cleared, so clearing it does not empty the list handed over.
                        unlockAndQueue(
                                token = token,
                                recordsCopy = recordsToDownloadList,
                                onSelectionChanged = onSelectionChanged,
                                downloadManager = downloadManager,
                                scope = coroutineScope,
                                isLoading = isLoadingState,
                                hasMore = hasMoreState,
                                errorMessage = errorMessageState,
                                currentPage = currentPageState,
                                records = recordsState,
                                downloadStatusMap = downloadStatusMapState,
                                showMessage = showMessageState
                        )
                    }
                },
                onDismiss = {
                    showDownloadDialog = false
                    pendingDownloadIds = emptySet()
                    recordsToDownload = emptyList()
                }
        )
    }
}

/**
 * Draws the three filter chips on the left and, in multi-select mode only, download and delete
 * actions pushed to the right end.
 */
@Composable
private fun SubTabBar(
        subTab: Int,
        onSubTabChanged: (Int) -> Unit,
        isMultiSelectMode: Boolean,
        selectedCount: Int,
        isDark: Boolean,
        transferringCount: Int = 0,
        expiredCount: Int = 0,
        onDownloadSelected: () -> Unit,
        onDeleteSelected: () -> Unit
) {
    Surface(
            modifier = Modifier.fillMaxWidth(),
            color = if (isDark) Color.Black else Color.White
    ) {
        Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The all tab gets no badge, since badge stays null.
            SubTabChip(
                    label = "全部",
                    isSelected = subTab == 0,
                    onClick = { onSubTabChanged(0) },
                    isDark = isDark
            )

            // The count is only visible when it is positive; see SubTabChip.
            SubTabChip(
                    label = "转存中",
                    isSelected = subTab == 1,
                    onClick = { onSubTabChanged(1) },
                    badge = transferringCount,
                    isDark = isDark
            )

            SubTabChip(
                    label = "已过期",
                    isSelected = subTab == 2,
                    onClick = { onSubTabChanged(2) },
                    badge = expiredCount,
                    isDark = isDark
            )

            // The weighted Spacer takes all the remaining width, which keeps the action buttons at
            // the end of the row.
            Spacer(modifier = Modifier.weight(1f))

            // Outside multi-select mode the row holds only the chips.
            if (isMultiSelectMode) {
                Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top
                ) {
                    val downloadInteractionSource = remember { MutableInteractionSource() }
                    // Disabled when nothing is selected. The screen's callbacks check for an empty
                    // selection again before opening a dialog.
                    val downloadEnabled = selectedCount > 0
                    // A dimmed foreground color marks the disabled state, because the Box has no
                    // other enabled styling.
                    val downloadColor =
                            if (downloadEnabled) Color(0xFFFF4B8C) else (if (isDark) Color.White else Color.Black).copy(alpha = 0.3f)
                    // indication = null removes the ripple. Padding applied after clickable lies
                    // inside the clickable area, so the padding is part of the tap target.
                    Box(
                            modifier =
                                    Modifier.clickable(
                                            interactionSource = downloadInteractionSource,
                                            indication = null,
                                            enabled = downloadEnabled
                                    ) { onDownloadSelected() }
                                            .padding(horizontal = 8.dp, vertical = 4.dp),
                            contentAlignment = Alignment.TopStart
                    ) { Text(text = "下载", color = downloadColor, fontSize = 14.sp) }

                    // Mirrors the download action, with its own interaction source and a red
                    // enabled color.
                    val deleteInteractionSource = remember { MutableInteractionSource() }
                    val deleteEnabled = selectedCount > 0
                    val deleteColor =
                            if (deleteEnabled) Color(0xFFE53935) else (if (isDark) Color.White else Color.Black).copy(alpha = 0.3f)
                    Box(
                            modifier =
                                    Modifier.clickable(
                                            interactionSource = deleteInteractionSource,
                                            indication = null,
                                            enabled = deleteEnabled
                                    ) { onDeleteSelected() }
                                            .padding(horizontal = 8.dp, vertical = 4.dp),
                            contentAlignment = Alignment.TopStart
                    ) { Text(text = "删除", color = deleteColor, fontSize = 14.sp) }
                }
            }
        }
    }
}

/**
 * A rounded, tappable label with an optional count bubble. Selection changes both the background
 * and the text color for each theme.
 */
@Composable
private fun SubTabChip(
        label: String,
        isSelected: Boolean,
        onClick: () -> Unit,
        badge: Int? = null,
        isDark: Boolean
) {
    // The background is picked from four cases: dark or light theme, each selected or not.
    val backgroundColor =
            if (isDark) {
                if (isSelected) Color(0xFF2A2A2A) else Color(0xFF1A1A1A)
            } else {
                if (isSelected) Color(0xFFFCE4EC) else Color(0xFFF5F5F5)
            }
    val interactionSource = remember { MutableInteractionSource() }
    // Clipping before background gives the fill its rounded corners. Padding after clickable keeps
    // the whole 28dp-high chip tappable.
    Box(
            modifier =
                    Modifier.height(28.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(backgroundColor)
                            .clickable(interactionSource = interactionSource, indication = null) { onClick() }
                            .padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center
    ) {
        Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // In the dark theme, selection is shown by brighter text; in the light theme, by the
            // accent color.
            val textColor =
                    if (isSelected) {
                        if (isDark) Color.White else Color(0xFFFF4B8C)
                    } else {
                        if (isDark) Color.White.copy(alpha = 0.6f) else Color.Black.copy(alpha = 0.45f)
                    }
            Text(
                    text = label,
                    color = textColor,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal
            )
            // A null or zero badge hides the bubble, so tabs with no records show a bare label.
            if (badge != null && badge > 0) {
                Surface(
                        shape = RoundedCornerShape(10.dp),
                        color = if (isSelected) Color(0xFFFF4B8C) else (if (isDark) Color.White else Color.Black).copy(alpha = 0.3f)
                ) {
                    Text(
                            text = badge.toString(),
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                            color = Color.White,
                            fontSize = 10.sp
                    )
                }
            }
        }
    }
}

/**
 * Launches on the caller's scope and returns at once. The result arrives only through
 * onStatusMapChange.
 */
private fun loadDownloadStatus(
        coroutineScope: CoroutineScope,
        downloadManager: DownloadManager,
        onStatusMapChange: (Map<Pair<Int, Int>, DownloadStatus>) -> Unit
) {
    coroutineScope.launch {
        try {
            // Reads the manager's current task list directly.
            val tasks = downloadManager.getTasks()
            // The map is keyed by video and episode, as each unlock record is.
            val statusMap = tasks.associate { task -> (task.videoId to task.episode) to task.status }
            // The whole map is replaced. If two tasks share a (videoId, episode) pair, associate
            // keeps the later one.
            onStatusMapChange(statusMap)
            Log.d("UnlockListScreen", "加载下载状态: ${statusMap.size} 个任务")
        } catch (e: Exception) {
            // On failure the error is only logged, and the previous status map stays in place.
            Log.e("UnlockListScreen", "加载下载状态失败", e)
        }
    }
}

/**
 * Compares the record's expireAt with the current time, so the same record can change answer
 * between calls.
 */
fun UnlockRecord.isExpired(): Boolean {
    return try {
        Instant.parse(expireAt).isBefore(Instant.now())
    } catch (e: Exception) {
        // A value Instant.parse rejects counts as not expired. Such a record appears in tab 1 and
        // adds no coins to the download cost.
        false
    }
}

/**
 * Loads one page of unlock records and merges it into the caller's state. Every read goes through
 * a getter lambda so it sees the latest value. A refresh restarts from page 1 with a larger page;
 * other calls append the next page of 20.
 */
internal fun loadRecords(
        coroutineScope: CoroutineScope,
        isLoading: () -> Boolean,
        onLoadingChange: (Boolean) -> Unit,
        hasMore: () -> Boolean,
        onHasMoreChange: (Boolean) -> Unit,
        token: String?,
        onError: (String?) -> Unit,
        currentPage: () -> Int,
        onPageChange: (Int) -> Unit,
        records: () -> List<UnlockRecord>,
        onRecordsChange: (List<UnlockRecord>) -> Unit,
        downloadManager: DownloadManager,
        onDownloadStatusChange: (Map<Pair<Int, Int>, DownloadStatus>) -> Unit,
        refresh: Boolean = false
) {
    // A refresh ignores hasMore, so it can reload a fully paged list. A plain call stops once
    // hasMore is false. Any call is ignored while isLoading reports true.
    if (isLoading() || (!refresh && !hasMore())) return

    // Loading is set true only inside the coroutine, so the guard above sees it only after the
    // coroutine has started.
    coroutineScope.launch {
        onLoadingChange(true)
        // Clears the error up front, so the error view disappears while the new request runs.
        onError(null)
        try {
            // A missing or empty token ends the load with the 未登录 error and never calls the API.
            if (token.isNullOrEmpty()) {
                onError("未登录")
                onLoadingChange(false)
                return@launch
            }
            // For example, a refresh asks for page 1 with 100 items; the next plain call, once
            // currentPage is 6, asks for page 6 with 20 items, which are items 101 to 120.
            val page = if (refresh) 1 else currentPage()
            val pageSize = if (refresh) 100 else 20
            // The call returns a Result. Success and failure are handled by the callbacks below,
            // and exceptions thrown outside it fall to the catch.
            val result = DownloadApiService.getUnlockRecords(page, pageSize, token)
            result.onSuccess { response: UnlockRecordsResponse ->
                if (refresh) {
                    // A refresh replaces the list outright, dropping any pages loaded before.
                    onRecordsChange(response.items)
                    // The refresh covers the first pageSize / 20 pages of 20 items.
                    onPageChange(pageSize / 20)
                } else {
                    // Appends without checking ids, so records that shift between pages on the
                    // server can appear twice.
                    onRecordsChange(records() + response.items)
                }
                onHasMoreChange(response.hasMore)
                // This reads hasMore back through the getter right after it was set, so it sees
                // the new response value. For example, a refresh whose response has hasMore true
                // leaves currentPage at 6; if hasMore is false it stays at 5.
                if (hasMore()) onPageChange(currentPage() + 1)
                // Download status is refreshed after every successful page, so new rows get their
                // status.
                loadDownloadStatus(coroutineScope, downloadManager, onDownloadStatusChange)
                onLoadingChange(false)
            }
            // The error is shown as text, but records already loaded stay and the list stays
            // visible.
            result.onFailure { e: Throwable ->
                onError("加载失败: ${e.message}")
                onLoadingChange(false)
            }
        } catch (e: Exception) {
            // Covers exceptions thrown outside the Result, so isLoading never stays stuck at true.
            onError("加载失败: ${e.message}")
            onLoadingChange(false)
        }
    }
}
