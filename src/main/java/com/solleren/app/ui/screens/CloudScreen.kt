/*
 * Shows two switchable lists, browsing history and favorites, chosen by tapping the titles in the
 * top bar. Each list starts from CloudManager's cached rows. It fetches pages from CloudManager
 * when there is no cache, on swipe refresh, and when the user scrolls near the end. Each tab also
 * keeps a per-video download-status map that it rebuilds from DownloadManager's task flow. The VIP
 * and SVIP labels are read synchronously for the first frame, replaced once by the suspend
 * getters, and passed to every card. formatTimeAgo turns server time strings into relative labels.
 */
package com.solleren.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.manager.CloudManager
import com.solleren.app.data.manager.MembershipManager
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.PlayRecord
import com.solleren.app.services.DownloadManager
import com.solleren.app.ui.components.CloudVideoCard
import com.solleren.app.ui.components.LoginPromptView
import com.solleren.app.ui.theme.LocalIsDarkTheme
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.coroutines.launch
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CloudScreen(
    token: String?,
    userId: Int?,
    isLoggedIn: Boolean,
    onVideoClick: (Int, String, String) -> Unit,
    onLoginRequired: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only 0 (history) and 1 (favorites) are ever assigned, and the when below renders a tab for
    // just those two values.
    var selectedTab by remember { mutableIntStateOf(0) }
    val context = LocalContext.current
    val isDark = LocalIsDarkTheme.current

    val membershipManager = remember { MembershipManager.getInstance(context) }
    // The synchronous getters give labels on the first frame; the effect below overwrites them
    // with the suspend results, and a null label falls back to "VIP"/"SVIP" at the card.
    var vipName by remember { mutableStateOf<String?>(membershipManager.getVipNameSync()) }
    var svipName by remember { mutableStateOf<String?>(membershipManager.getSvipNameSync()) }
    // Runs once while the screen stays composed; any exception is swallowed, leaving the
    // synchronous labels in place.
    LaunchedEffect(Unit) {
        try {
            val fv = membershipManager.getVipName()
            val fs = membershipManager.getSvipName()
            if (fv != vipName) vipName = fv
            if (fs != svipName) svipName = fs
        } catch (_: Exception) {}
    }

    Scaffold(
        containerColor = if (isDark) Color(0xFF121212) else Color(0xFFF5F5F5),
        topBar = {
            TopAppBar(
                title = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(24.dp)
                    ) {
                        // Both titles act as tab buttons: the selected one is ExtraBold at full
                        // contrast, the other Bold at 40% alpha.
                        Text(
                            text = "浏览记录",
                            fontSize = 28.sp,
                            fontWeight = if (selectedTab == 0) FontWeight.ExtraBold else FontWeight.Bold,
                            color = if (selectedTab == 0) {
                                if (isDark) Color.White else Color.Black
                            } else {
                                if (isDark) Color.White.copy(alpha = 0.4f) else Color.Gray.copy(alpha = 0.4f)
                            },
                            modifier = Modifier.clickable { selectedTab = 0 }
                        )
                        Text(
                            text = "收藏记录",
                            fontSize = 28.sp,
                            fontWeight = if (selectedTab == 1) FontWeight.ExtraBold else FontWeight.Bold,
                            color = if (selectedTab == 1) {
                                if (isDark) Color.White else Color.Black
                            } else {
                                if (isDark) Color.White.copy(alpha = 0.4f) else Color.Gray.copy(alpha = 0.4f)
                            },
                            modifier = Modifier.clickable { selectedTab = 1 }
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = if (isDark) Color.Black else Color.White
                )
            )
        }
    ) { padding ->
        Box(modifier = modifier.padding(padding)) {
            // Switching tabs removes the other tab from composition, so its remembered page, flags
            // and list are discarded and rebuilt from the cache when it is shown again.
            when (selectedTab) {
                0 -> HistoryTab(context, token, userId, isLoggedIn, isDark, onVideoClick, onLoginRequired, vipName, svipName)
                1 -> FavoriteTab(context, token, userId, isLoggedIn, isDark, onVideoClick, onLoginRequired, vipName, svipName)
            }
        }
    }
}

@Composable
private fun HistoryTab(
    context: android.content.Context,
    token: String?, userId: Int?, isLoggedIn: Boolean, isDark: Boolean,
    onVideoClick: (Int, String, String) -> Unit, onLoginRequired: () -> Unit,
    vipName: String?, svipName: String?
) {
    // Returns before any remember call, so a logged-out user gets no list state at all.
    if (!isLoggedIn || token == null) {
        LoginPromptView("登录后查看浏览记录", onLoginRequired, isDark); return
    }
    val scope = rememberCoroutineScope()
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()

    val dm = remember { DownloadManager.getInstance(context) }

    val cm = remember { CloudManager.getInstance(context) }
    // Seeding from the cache lets rows show at once; the first-load effect below skips the network
    // fetch whenever that cache exists.
    var items by remember { mutableStateOf(cm.getAllCachedPlayRecords()) }
    // hasMore and currentPage start at true and 1 even when rows came from the cache, so the first
    // scroll-triggered load asks for page 1 again and merges it by id.
    var hasMore by remember { mutableStateOf(true) }
    var isLoading by remember { mutableStateOf(false) }
    var isRefreshing by remember { mutableStateOf(false) }
    var currentPage by remember { mutableIntStateOf(1) }
    // Keyed by video id; entries are only ever merged in, never removed.
    var downloadStatusMap by remember { mutableStateOf<Map<Int, DownloadStatus?>>(emptyMap()) }

    // 分页加载；refresh 时从第一页重新开始并替换列表
    fun loadData(refresh: Boolean = false) {
        // Any request, refresh or not, is dropped while a load or refresh is in flight.
        if (isLoading || isRefreshing) return
        if (refresh) {
            currentPage = 1
            hasMore = true
        }
        // The refresh reset runs before this guard, so a refresh works after the last page.
        if (!hasMore) return
        // Both flags are set synchronously before launching, so a second call in the same frame is
        // rejected by the first guard.
        if (refresh) isRefreshing = true else isLoading = true
        scope.launch {
            try {
                // The result destructures into the page's rows, whether more pages exist, and
                // whether the rows came from the cache; refresh is passed through to the manager.
                val (list, more, fromCache) = cm.getPlayRecords(userId!!, currentPage, token!!, refresh)
                // On append, distinctBy keeps the first row for each id, so re-fetched rows never
                // repeat a LazyColumn key. For example, ids [1,2,3] plus a page [3,4] become
                // [1,2,3,4].
                items = if (refresh) list else (items + list).distinctBy { it.id }
                hasMore = more
                // The page advances after every fetch that brought a page, from the network or the
                // cache; a failure with nothing cached asks for the same page again.
                if (!fromCache || list.isNotEmpty()) currentPage++
                val statusMap = mutableMapOf<Int, DownloadStatus?>()
                // Only this page's rows are looked up; merging into the existing map keeps the
                // statuses of earlier pages.
                list.forEach { record ->
                    dm.isVideoDownloaded(record.videoId)
                    statusMap[record.videoId] = dm.getTaskByVideoId(record.videoId)?.status
                }
                downloadStatusMap = downloadStatusMap + statusMap
            } finally {
                // The finally block clears both flags whether the fetch returns or throws, so a
                // failed request never blocks later loads.
                isLoading = false
                isRefreshing = false
            }
        }
    }

    // Keyed on items, so each list change cancels and restarts the collector with the new rows;
    // every task emission recomputes the status of all current rows.
    LaunchedEffect(items) {
        dm.tasks.collect {
            val statusMap = mutableMapOf<Int, DownloadStatus?>()
            items.forEach { record -> statusMap[record.videoId] = dm.getTaskByVideoId(record.videoId)?.status }
            downloadStatusMap = downloadStatusMap + statusMap
        }
    }

    // The first network fetch happens only without a cache; otherwise the cached list stays until
    // a refresh or a scroll near the end.
    LaunchedEffect(Unit) {
        if (!cm.hasPlayRecordsCache()) loadData(true)
    }
    LaunchedEffect(listState) {
        // snapshotFlow emits only when the last visible index changes, and a load starts within
        // the last three rows. With 20 rows, index 17 satisfies 17 >= 20 - 3. A load that ends
        // without the index moving does not retrigger.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            .collect { li -> if (li != null && li >= items.size - 3 && hasMore && !isLoading && !isRefreshing && items.isNotEmpty()) loadData() }
    }

    // The state is rebuilt from isRefreshing on each recomposition, so the indicator follows the
    // flag that loadData sets and clears.
    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing)
    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = { loadData(true) },
        indicator = { s, trigger -> SwipeRefreshIndicator(state = s, refreshTriggerDistance = trigger, contentColor = Color(0xFFF472B6), scale = true) }
    ) {
        // The skeleton appears only while loading with nothing to show; cached rows stay visible
        // during a refresh.
        if ((isLoading || isRefreshing) && items.isEmpty()) { SkeletonGrid(isDark) }
        else if (items.isEmpty()) { EmptyState("暂无记录", isDark) }
        else LazyColumn(Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(12.dp, 8.dp)) {
            // Keys are record ids, which the distinctBy merge keeps unique.
            items(items, key = { it.id }) { v ->
                CloudVideoCard(videoId = v.videoId, title = v.title, coverUrl = v.cover, timeText = formatTimeAgo(v.playTime), isDark = isDark, area = v.area, isFree = v.isFree, coinPrice = v.coinPrice, onClick = { onVideoClick(v.videoId, v.title, v.cover) }, vipName = vipName ?: "VIP", svipName = svipName ?: "SVIP")
            }
            // The footer appears only after a fetch has reported that no further pages exist.
            if (!hasMore && items.isNotEmpty()) item { Text("— 已经到底啦 —", Modifier.fillMaxWidth().padding(vertical = 16.dp), if (isDark) Color.White.copy(0.24f) else Color.Black.copy(0.24f), 12.sp, style = MaterialTheme.typography.labelMedium) }
        }
    }
}

/**
 * Works like HistoryTab, but the favorite's own id is used as the video id for status lookups,
 * cards and clicks.
 */
@Composable
private fun FavoriteTab(
    context: android.content.Context,
    token: String?, userId: Int?, isLoggedIn: Boolean, isDark: Boolean,
    onVideoClick: (Int, String, String) -> Unit, onLoginRequired: () -> Unit,
    vipName: String?, svipName: String?
) {
    if (!isLoggedIn || token == null) {
        LoginPromptView("登录后查看收藏记录", onLoginRequired, isDark); return
    }
    val scope = rememberCoroutineScope()
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()

    val dm = remember { DownloadManager.getInstance(context) }

    val cm = remember { CloudManager.getInstance(context) }
    var items by remember { mutableStateOf(cm.getAllCachedFavorites()) }
    var hasMore by remember { mutableStateOf(true) }
    var isLoading by remember { mutableStateOf(false) }
    var isRefreshing by remember { mutableStateOf(false) }
    var currentPage by remember { mutableIntStateOf(1) }
    var downloadStatusMap by remember { mutableStateOf<Map<Int, DownloadStatus?>>(emptyMap()) }

    // 分页加载；refresh 时从第一页重新开始并替换列表
    fun loadData(refresh: Boolean = false) {
        if (isLoading || isRefreshing) return
        if (refresh) {
            currentPage = 1
            hasMore = true
        }
        if (!hasMore) return
        // The flags are raised before the coroutine starts, so the guard above and the scroll
        // trigger see the load at once.
        if (refresh) isRefreshing = true else isLoading = true
        scope.launch {
            try {
                val (list, more, fromCache) = cm.getFavorites(userId!!, currentPage, token!!, refresh)
                items = if (refresh) list else (items + list).distinctBy { it.id }
                hasMore = more
                // The page advances after a network response or a non-empty cache hit; an empty
                // cache fallback asks for the same page next time.
                if (!fromCache || list.isNotEmpty()) currentPage++
                val statusMap = mutableMapOf<Int, DownloadStatus?>()
                list.forEach { favorite ->
                    dm.isVideoDownloaded(favorite.id)
                    statusMap[favorite.id] = dm.getTaskByVideoId(favorite.id)?.status
                }
                downloadStatusMap = downloadStatusMap + statusMap
            } finally {
                isLoading = false
                isRefreshing = false
            }
        }
    }

    LaunchedEffect(items) {
        dm.tasks.collect {
            val statusMap = mutableMapOf<Int, DownloadStatus?>()
            // Status lookups use favorite.id, matching the keys written by loadData.
            items.forEach { favorite -> statusMap[favorite.id] = dm.getTaskByVideoId(favorite.id)?.status }
            downloadStatusMap = downloadStatusMap + statusMap
        }
    }

    LaunchedEffect(Unit) {
        // As in history, the initial fetch is skipped when a favorites cache exists.
        if (!cm.hasFavoritesCache()) loadData(true)
    }
    LaunchedEffect(listState) {
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
            .collect { li -> if (li != null && li >= items.size - 3 && hasMore && !isLoading && !isRefreshing && items.isNotEmpty()) loadData() }
    }

    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing)
    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = { loadData(true) },
        indicator = { s, trigger -> SwipeRefreshIndicator(state = s, refreshTriggerDistance = trigger, contentColor = Color(0xFFF472B6), scale = true) }
    ) {
        if ((isLoading || isRefreshing) && items.isEmpty()) { SkeletonGrid(isDark) }
        else if (items.isEmpty()) { EmptyState("暂无收藏", isDark) }
        else LazyColumn(Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(12.dp, 8.dp)) {
            items(items, key = { it.id }) { v ->
                val pr = PlayRecord(id = v.id, videoId = v.id, title = v.title, cover = v.cover,
                    playTime = v.favoriteAt ?: v.createdAt, area = v.area, coinPrice = v.coinPrice, isFree = v.isFree)
                // Favorites open by the video id, as history rows do.
                CloudVideoCard(videoId = pr.videoId, title = pr.title, coverUrl = pr.cover, timeText = formatTimeAgo(pr.playTime), isDark = isDark, area = pr.area, isFree = pr.isFree, coinPrice = pr.coinPrice, onClick = { onVideoClick(pr.videoId, pr.title, pr.cover) }, vipName = vipName ?: "VIP", svipName = svipName ?: "SVIP")
            }
            if (!hasMore && items.isNotEmpty()) item { Text("— 已经到底啦 —", Modifier.fillMaxWidth().padding(vertical = 16.dp), if (isDark) Color.White.copy(0.24f) else Color.Black.copy(0.24f), 12.sp, style = MaterialTheme.typography.labelMedium) }
        }
    }
}

/** 骨架屏 */
@Composable
private fun SkeletonGrid(isDark: Boolean) {
    // In dark mode the placeholder is translucent white over the dark background; in light mode it
    // is a solid light grey.
    val baseColor = if (isDark) Color.White.copy(0.12f) else Color(0xFFE0E0E0)

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp, 8.dp)
    ) {
        // Always five placeholder rows, whatever page size the real list uses.
        items(5) { SkeletonItem(baseColor) }
    }
}

/** 骨架屏的一项：封面占位 + 两行标题占位 */
@Composable
private fun SkeletonItem(baseColor: Color) {
    androidx.compose.foundation.layout.Column(Modifier.fillMaxWidth().padding(bottom = 12.dp)) {
        // A 16:10 rounded cover block, followed by two text bars at 80% and 50% of the width.
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 10f).clip(androidx.compose.foundation.shape.RoundedCornerShape(8.dp)).background(baseColor))
        Box(Modifier.padding(top = 6.dp).fillMaxWidth(0.8f).height(14.dp).background(baseColor))
        Box(Modifier.padding(top = 4.dp).fillMaxWidth(0.5f).height(14.dp).background(baseColor))
    }
}

/** 共享 EmptyState（两个 Tab 复用） */
@Composable
private fun EmptyState(message: String, isDark: Boolean) {
    // Fills the whole area and centres the message, so it sits mid-screen under the swipe-refresh
    // container.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(message, style = TextStyle(color = if (isDark) Color.White.copy(0.54f) else Color.Black.copy(0.54f), fontSize = 14.sp))
    }
}

/** 相对时间格式化（按 Asia/Shanghai 时区解析） */
internal fun formatTimeAgo(timeStr: String?): String {
    // Null or empty input gives an empty label instead of a parse attempt.
    if (timeStr.isNullOrEmpty()) return ""
    return try {
        // Strips fractional seconds and every Z, so yyyy-MM-ddTHH:mm:ss.SSSZ becomes
        // yyyy-MM-ddTHH:mm:ss; an offset such as +08:00 is left in, the parse throws, and the
        // result is "".
        val c = timeStr.replace(Regex("\\.\\d+"), "").replace("Z", "")
        val zoneId = ZoneId.of("Asia/Shanghai")
        // The three accepted shapes are ISO with T, space-separated of at least 19 characters, or
        // anything at least 10 long read as a date at midnight. Shorter strings give "", and a
        // space form with extra characters fails the pattern and also gives "".
        val inst: Instant = when {
            c.contains('T') -> java.time.LocalDateTime.parse(c, DateTimeFormatter.ISO_LOCAL_DATE_TIME).atZone(zoneId).toInstant()
            c.contains(' ') && c.length >= 19 -> java.time.LocalDateTime.parse(c, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")).atZone(zoneId).toInstant()
            c.length >= 10 -> LocalDate.parse(c.substring(0, 10)).atStartOfDay(zoneId).toInstant()
            else -> return ""
        }
        val now = Instant.now()
        // A time in the future gives a negative duration, so every branch below fails and the
        // label is 刚刚.
        val diff = Duration.between(inst, now)
        when {
            // Years count as 365 days and months as 30, with integer division and strict
            // greater-than. 400 days gives 1年前, 365 days gives 12个月前, 45 days gives 1个月前, and
            // exactly 30 days gives 30天前.
            diff.toDays() > 365 -> "${diff.toDays() / 365}年前"
            diff.toDays() > 30 -> "${diff.toDays() / 30}个月前"
            diff.toDays() > 0 -> "${diff.toDays()}天前"
            diff.toHours() > 0 -> "${diff.toHours()}小时前"
            diff.toMinutes() > 0 -> "${diff.toMinutes()}分钟前"
            else -> "刚刚"
        }
    } catch (_: Exception) { "" }
}
