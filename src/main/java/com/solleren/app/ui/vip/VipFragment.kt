/*
 * Renders a Compose screen of VIP videos: a hot-picks grid, a free-zone grid and a paged
 * two-column latest list filtered by category or search keyword. VipScreen holds the list and
 * loading state as remembered MutableState values and passes them to private loaders. The loaders
 * launch requests in a screen-scoped coroutine scope and write results back, which drives
 * recomposition. Entry, category and search effects reload the latest list from page 1, and load
 * more appends later pages, with a file-level generation counter letting only the newest
 * latest-list request apply its result.
 */
package com.solleren.app.ui.vip

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.solleren.app.R
import com.solleren.app.data.Category
import com.solleren.app.data.Video
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.common.CornerRibbon
import com.solleren.app.ui.common.TopBarWithCategories
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.launch

/**
 * Shortens a view count. Values up to 999 print as is, 1000 to 9999 print in thousands with one
 * decimal and a "k" suffix, and larger values print in units of ten thousand with the "万" suffix.
 * Example: 1234 gives 1.234 and prints "1.2k"; 56789 gives 5.6789 and prints "5.7万". Negative
 * counts fall into the first branch and print unchanged.
 */
fun formatViews(views: Int): String {
    return when {
        views <= 999 -> views.toString()
        views < 10000 -> {
            val value = views / 1000.0
            "${String.format("%.1fk", value)}"
        }
        else -> {
            // Dividing by 10000.0 switches to ten-thousand units, so 250000 prints as "25.0万".
            val value = views / 10000.0
            "${String.format("%.1f万", value)}"
        }
    }
}

/**
 * Turns a timestamp string into a short relative-time label in seconds, minutes, hours, days,
 * months or years ago. Any parse failure is caught and the input is returned unchanged, including
 * an empty string, so a missing date passed as "" comes back as "".
 */
fun formatRelativeTime(dateTimeString: String): String {
    return try {
        // A space in the input selects the date-time pattern; otherwise the text is read as a
        // plain date, which parses to midnight of that day.
        val dateFormat = if (dateTimeString.contains(" ")) {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
                // Both patterns read the text in the fixed GMT+8 offset regardless of the device
                // zone, so the computed age does not shift with the user's time zone.
                timeZone = TimeZone.getTimeZone("GMT+8")
            }
        } else {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).apply {
                timeZone = TimeZone.getTimeZone("GMT+8")
            }
        }
        // parse returning null exits the whole function through the elvis return with the raw
        // string.
        val date = dateFormat.parse(dateTimeString) ?: return dateTimeString
        val now = System.currentTimeMillis()
        // Milliseconds between now and the publish time; a future date gives a negative diff,
        // which lands in the first branch and prints "刚刚".
        val diff = now - date.time

        when {
            diff < 10 * 1000 -> "刚刚"
            // Example: a diff of 45000 ms prints "45秒前".
            diff < 60 * 1000 -> "${diff / 1000}秒前"
            diff < 60 * 60 * 1000 -> {
                val minutes = diff / (60 * 1000)
                // Minute counts from 30 to 59 collapse into one half-hour label, so 42 minutes
                // prints "半小时前" while 12 minutes prints "12分钟前".
                if (minutes < 30) "${minutes}分钟前" else "半小时前"
            }
            // One day is 86,400,000 ms and still fits in Int; the 30-day and 365-day spans below
            // exceed Int, which is why they carry the L suffix.
            diff < 24 * 60 * 60 * 1000 -> "${diff / (60 * 60 * 1000)}小时前"
            diff < 30 * 24 * 60 * 60 * 1000L -> "${diff / (24 * 60 * 60 * 1000L)}天前"
            // Months are fixed 30-day blocks, so 45 days gives "1个月前" and 360 days gives "12个月前"
            // before the year branch starts at 365 days.
            diff < 365 * 24 * 60 * 60 * 1000L -> "${diff / (30 * 24 * 60 * 60 * 1000L)}个月前"
            else -> "${diff / (365 * 24 * 60 * 60 * 1000L)}年前"
        }
    } catch (e: Exception) {
        dateTimeString
    }
}

/**
 * searchText and searchTrigger come from the host and are mirrored into internal state. When
 * hideTopBar is true, the host drives the category through selectedCategoryId instead of the
 * internal top bar. A non-empty cachedCategories skips the category request, and
 * onCategoriesLoaded hands a freshly fetched list back to the caller.
 */
@Composable
fun VipScreen(
    searchText: String,
    searchTrigger: Int,
    onVideoClick: (Int) -> Unit,
    vipLabel: String = "VIP",
    marqueeHotRecommend: String = "",
    marqueeFreeZone: String = "",
    marqueeLatestUpdate: String = "",
    isLoggedIn: Boolean = false,
    onRequireLogin: () -> Unit = {},
    initialCategoryId: Int = 0,
    selectedCategoryId: Int = 0,
    cachedCategories: List<Category> = emptyList(),
    onCategoriesLoaded: (List<Category>) -> Unit = {},
    hideTopBar: Boolean = false
) {
    // Seeded once from cachedCategories; remember has no key, so later changes to that parameter
    // are not picked up.
    val categories = remember { mutableStateOf(cachedCategories) }
    // Keyed on both category parameters, so a new value from the host replaces a tab picked
    // locally; hideTopBar decides which parameter seeds the state.
    val localSelectedCategoryId = remember(initialCategoryId, selectedCategoryId) {
        mutableStateOf(if (hideTopBar) selectedCategoryId else initialCategoryId)
    }
    val hotVideos = remember { mutableStateOf<List<Video>>(emptyList()) }
    val latestVideos = remember { mutableStateOf<List<Video>>(emptyList()) }
    // Last page number reported by the server; load more requests the page after it.
    val latestPage = remember { mutableStateOf(1) }
    val hasMore = remember { mutableStateOf(false) }
    val isLoadingMore = remember { mutableStateOf(false) }
    // True while the latest list shows keyword results. It hides the hot, free and header items
    // and enables paging in the list.
    val isSearching = remember { mutableStateOf(false) }
    val freeVideos = remember { mutableStateOf<List<Video>>(emptyList()) }
    val isHotLoading = remember { mutableStateOf(false) }
    val isFreeLoading = remember { mutableStateOf(false) }
    // Text typed into the top bar; it is also overwritten whenever the host's searchText changes.
    val internalSearchText = remember { mutableStateOf("") }
    // Bumped by the top bar's search button and read only as an effect key to re-run the search.
    val internalSearchTrigger = remember { mutableStateOf(0) }
    // Start true so the first hot and free requests omit the force-refresh arguments; the loaders
    // flip them to false.
    val isHotFirstLoad = remember { mutableStateOf(true) }
    val isFreeFirstLoad = remember { mutableStateOf(true) }
    // Loads run in this composition-scoped scope rather than in an effect's own scope. A restarted
    // effect therefore does not cancel a request it already launched; requests stop only when the
    // screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val keyboardController = LocalSoftwareKeyboardController.current

    // Fetches the "vip" category list only when nothing was cached. Failures are printed and
    // categories keeps its initial value.
    LaunchedEffect(Unit) {
        if (cachedCategories.isEmpty()) {
            coroutineScope.launch {
                try {
                    val response = RetrofitClient.apiService.getCategories("vip")
                    if (response.success) {
                        categories.value = response.categories
                        onCategoriesLoaded(response.categories)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // 进入页面时：重置搜索状态并加载数据
    LaunchedEffect(Unit) {
        // 清空搜索状态
        isSearching.value = false

        // 加载 VIP 热门推荐
        loadHotVideos(coroutineScope, isHotLoading, isHotFirstLoad, hotVideos)

        // 加载 VIP 免费专区
        loadFreeVideos(coroutineScope, isFreeLoading, isFreeFirstLoad, freeVideos)

        // 加载 VIP 最新资源
        loadLatestVideos(coroutineScope, isLoadingMore, localSelectedCategoryId, latestVideos, hasMore, latestPage, 1)
    }

    // 搜索文本同步
    LaunchedEffect(searchText) {
        // Skips the write when both values already match, avoiding a needless state change.
        if (searchText != internalSearchText.value) {
            internalSearchText.value = searchText
        }
    }

    // 分类变化时重置并加载
    LaunchedEffect(localSelectedCategoryId.value) {
        // On first composition this effect, the entry effect and the search effect each start a
        // page-1 request. The generation counter in loadLatestVideos lets only the last one
        // started apply its result.
        isSearching.value = false
        latestPage.value = 1
        loadLatestVideos(coroutineScope, isLoadingMore, localSelectedCategoryId, latestVideos, hasMore, latestPage, 1)
    }

    // 搜索触发
    LaunchedEffect(searchTrigger, internalSearchTrigger.value) {
        // Either trigger, from the host or the top-bar button, re-runs this effect. Blank text
        // returns to the unfiltered category list instead of searching for nothing.
        if (internalSearchText.value.isNotBlank()) {
            isSearching.value = true
            latestPage.value = 1
            // With a keyword, loadLatestVideos ignores the selected category and queries category
            // 0.
            loadLatestVideos(coroutineScope, isLoadingMore, localSelectedCategoryId, latestVideos, hasMore, latestPage, 1, internalSearchText.value)
        } else {
            isSearching.value = false
            latestPage.value = 1
            loadLatestVideos(coroutineScope, isLoadingMore, localSelectedCategoryId, latestVideos, hasMore, latestPage, 1)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0A0A0A))
            .pointerInput(Unit) {
                // Taps that reach this outer layer dismiss the soft keyboard opened by the search
                // field.
                detectTapGestures(onTap = { keyboardController?.hide() })
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 顶部栏 + 分类标签
        if (!hideTopBar) {
            key("vip_topbar") {
                // The search button only bumps internalSearchTrigger; the request itself is
                // started by the keyed search effect above.
                TopBarWithCategories(
                    searchText = internalSearchText.value,
                    onSearchTextChange = { internalSearchText.value = it },
                    onSearchClick = { internalSearchTrigger.value++ },
                    categories = categories.value,
                    selectedCategoryId = localSelectedCategoryId.value,
                    onCategoryClick = { localSelectedCategoryId.value = it },
                    showAllOption = true
                )
            }
        }

        // 主体列表：热门推荐 + 免费专区 + 最新资源
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            state = listState,
            contentPadding = PaddingValues(
                top = 0.dp,
                bottom = 16.dp
            ),
            reverseLayout = false,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Always the first list item: a small gap above the sections.
            item {
                VipListTop(
                    internalSearchText = internalSearchText,
                    localSelectedCategoryId = localSelectedCategoryId
                )
            }

            // VIP热门推荐
            if (!isSearching.value && localSelectedCategoryId.value == 0) {
                // The hot, free and header items appear only in the unfiltered view, when not
                // searching and category 0 is selected.
                item {
                    VipHotSection(
                        marqueeHotRecommend = marqueeHotRecommend,
                        isHotLoading = isHotLoading,
                        coroutineScope = coroutineScope,
                        isHotFirstLoad = isHotFirstLoad,
                        hotVideos = hotVideos,
                        onVideoClick = onVideoClick,
                        vipLabel = vipLabel
                    )
                }
            }

            // VIP 免费专区
            if (!isSearching.value && localSelectedCategoryId.value == 0) {
                item {
                    VipFreeSection(
                        marqueeFreeZone = marqueeFreeZone,
                        isFreeLoading = isFreeLoading,
                        coroutineScope = coroutineScope,
                        isFreeFirstLoad = isFreeFirstLoad,
                        freeVideos = freeVideos,
                        onVideoClick = onVideoClick,
                        vipLabel = vipLabel
                    )
                }
            }

            // VIP 最新资源标题
            if (!isSearching.value && localSelectedCategoryId.value == 0) {
                item {
                    VipLatestHeader(marqueeLatestUpdate = marqueeLatestUpdate)
                }
            }

            // 空状态
            if (latestVideos.value.isEmpty() && !isLoadingMore.value) {
                // Shown only while no latest-list request is in flight, so an empty list during
                // loading does not flash the empty message.
                item {
                    VipEmptyState(
                        isSearching = isSearching,
                        internalSearchText = internalSearchText
                    )
                }
            }

            // 2列网格布局
            val videoRows = latestVideos.value.chunked(2)
            // Rows come from chunked(2), so 5 videos become rows of 2, 2 and 1; rows are addressed
            // by index, with no per-item key.
            items(videoRows.size) { rowIndex ->
                VipVideoRow(
                    videoRows = videoRows,
                    onVideoClick = onVideoClick,
                    vipLabel = vipLabel,
                    rowIndex = rowIndex
                )
            }

            // 加载更多（只在搜索状态或切换分类时显示）
            if (latestVideos.value.isNotEmpty() && (isSearching.value || localSelectedCategoryId.value != 0) &&
                (latestPage.value > 1 || hasMore.value)
            ) {
                // Pagination shows only in search or single-category mode, and only when there is
                // or was more than one page, so it keeps its "no more" label after the last page.
                item {
                    VipLoadMore(
                        latestPage = latestPage,
                        hasMore = hasMore,
                        isLoadingMore = isLoadingMore,
                        isSearching = isSearching,
                        internalSearchText = internalSearchText,
                        coroutineScope = coroutineScope,
                        localSelectedCategoryId = localSelectedCategoryId,
                        latestVideos = latestVideos
                    )
                }
            }
        }
    }
}

// ==================== 辅助函数 ====================
private fun loadHotVideos(
    scope: kotlinx.coroutines.CoroutineScope,
    isHotLoading: androidx.compose.runtime.MutableState<Boolean>,
    isHotFirstLoad: androidx.compose.runtime.MutableState<Boolean>,
    hotVideos: androidx.compose.runtime.MutableState<List<Video>>
) {
    // Shared by first entry and the section's refresh link. The loading flag wraps the request and
    // is reset in finally, even when the request fails.
    scope.launch {
        isHotLoading.value = true
        try {
            // 首次加载走缓存，之后强制刷新
            val force = if (isHotFirstLoad.value) null else "1"
            val t = if (isHotFirstLoad.value) null else System.currentTimeMillis()
            // The flag is cleared before the request, so even after a failed first load every
            // later call sends the random and timestamp arguments. Example: the first call sends
            // null and null, the second sends "1" and the current millis.
            isHotFirstLoad.value = false
            val response = RetrofitClient.apiService.getVipHotVideos(
                limit = 4,
                random = force,
                timestamp = t
            )
            // An unsuccessful response leaves the previous videos on screen.
            if (response.success) {
                hotVideos.value = response.videos
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            isHotLoading.value = false
        }
    }
}

/**
 * Same flow as loadHotVideos but for the free zone, using its own loading and first-load flags.
 */
private fun loadFreeVideos(
    scope: kotlinx.coroutines.CoroutineScope,
    isFreeLoading: androidx.compose.runtime.MutableState<Boolean>,
    isFreeFirstLoad: androidx.compose.runtime.MutableState<Boolean>,
    freeVideos: androidx.compose.runtime.MutableState<List<Video>>
) {
    scope.launch {
        isFreeLoading.value = true
        try {
            // 首次加载走缓存，之后强制刷新
            val force = if (isFreeFirstLoad.value) null else "1"
            val t = if (isFreeFirstLoad.value) null else System.currentTimeMillis()
            isFreeFirstLoad.value = false
            // Requests 4 videos at the low_member level, for no particular user (userId 0).
            val response = RetrofitClient.apiService.getFreeVideos(
                area = "low_member",
                limit = 4,
                userId = 0,
                random = force,
                timestamp = t
            )
            if (response.success) {
                freeVideos.value = response.videos
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            isFreeLoading.value = false
        }
    }
}

// Incremented per latest-list request; only the newest request may update state.
private var latestRequestGeneration = 0

/**
 * Loads one page of the latest list and either replaces latestVideos or, with append true, extends
 * it. hasMore and latestPage are taken from the response, not from the page argument.
 */
private fun loadLatestVideos(
    scope: kotlinx.coroutines.CoroutineScope,
    isLoadingMore: androidx.compose.runtime.MutableState<Boolean>,
    localSelectedCategoryId: androidx.compose.runtime.MutableState<Int>,
    latestVideos: androidx.compose.runtime.MutableState<List<Video>>,
    hasMore: androidx.compose.runtime.MutableState<Boolean>,
    latestPage: androidx.compose.runtime.MutableState<Int>,
    page: Int,
    keyword: String? = null,
    append: Boolean = false
) {
    // Taken synchronously before launch, so the number follows call order rather than the order in
    // which responses arrive. The counter lives at file level, so every VipScreen instance shares
    // it.
    val generation = ++latestRequestGeneration
    scope.launch {
        // Set for every request, including page-1 reloads, which is why the empty-state message
        // waits until loading ends.
        isLoadingMore.value = true
        try {
            val currentCategoryId = if (!keyword.isNullOrBlank()) {
                // 搜索时使用所有分类
                0
            } else {
                // Without a keyword the category is read when the coroutine runs, so it reflects
                // the selection at that moment.
                localSelectedCategoryId.value
            }
            val response = RetrofitClient.apiService.getVipLatestVideos(
                page = page,
                categoryId = currentCategoryId,
                keyword = keyword
            )
            // Example: calls 1 and 2 start, and call 2 answers first and is applied. When call 1
            // answers, generation 1 no longer matches 2, and its videos are discarded.
            if (response.success && generation == latestRequestGeneration) {
                // Appending is plain list concatenation, so videos the server repeats across pages
                // appear twice.
                latestVideos.value = if (append) latestVideos.value + response.videos else response.videos
                hasMore.value = response.hasMore
                latestPage.value = response.page
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Only the newest request clears the flag, so a superseded request finishing early
            // cannot end the loading state while the newer one is still running.
            if (generation == latestRequestGeneration) isLoadingMore.value = false
        }
    }
}

/**
 * Places a 4dp gap as the first list item.
 */
@Composable
private fun VipListTop(
    internalSearchText: androidx.compose.runtime.MutableState<String>,
    localSelectedCategoryId: androidx.compose.runtime.MutableState<Int>
) {
    Spacer(modifier = Modifier.height(4.dp))
}

/**
 * Section header with the title on the left and a refresh link on the right. While isLoading is
 * true the link is disabled and relabelled, which blocks a second refresh until the first ends.
 */
@Composable
private fun SectionTitle(
    title: String,
    isLoading: androidx.compose.runtime.MutableState<Boolean>,
    onRefresh: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            color = Color(0xFFE5940D),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = if (isLoading.value) "加载中..." else "换一批",
            color = Color(0xFF888888),
            fontSize = 12.sp,
            modifier = Modifier.clickable(enabled = !isLoading.value, onClick = onRefresh)
        )
    }
}

/**
 * Non-lazy two-column grid placed inside a single LazyColumn item. It reuses the latest list's row
 * composable, so cards look identical in every section.
 */
@Composable
private fun VideoGrid(
    videos: List<Video>,
    onVideoClick: (Int) -> Unit,
    vipLabel: String
) {
    val rows = videos.chunked(2)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        for (rowIndex in rows.indices) {
            VipVideoRowContent(
                videoRows = rows,
                onVideoClick = onVideoClick,
                vipLabel = vipLabel,
                rowIndex = rowIndex
            )
        }
    }
}

/**
 * Hot-picks block. Its refresh calls loadHotVideos again, and since the first load has already
 * happened, that call sends the force-refresh arguments.
 */
@Composable
private fun VipHotSection(
    marqueeHotRecommend: String,
    isHotLoading: androidx.compose.runtime.MutableState<Boolean>,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    isHotFirstLoad: androidx.compose.runtime.MutableState<Boolean>,
    hotVideos: androidx.compose.runtime.MutableState<List<Video>>,
    onVideoClick: (Int) -> Unit,
    vipLabel: String
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionTitle(
            title = marqueeHotRecommend.ifEmpty { "VIP精选推荐" },
            isLoading = isHotLoading,
            onRefresh = {
                loadHotVideos(coroutineScope, isHotLoading, isHotFirstLoad, hotVideos)
            }
        )
        // The skeleton shows only when loading with nothing to display; on refresh the old grid
        // stays visible until new videos replace it.
        if (isHotLoading.value && hotVideos.value.isEmpty()) {
            SkeletonGridVip()
        } else {
            VideoGrid(
                videos = hotVideos.value,
                onVideoClick = onVideoClick,
                vipLabel = vipLabel
            )
        }
    }
}

/**
 * Free-zone block with the same refresh and skeleton logic as VipHotSection, driven by its own
 * state.
 */
@Composable
private fun VipFreeSection(
    marqueeFreeZone: String,
    isFreeLoading: androidx.compose.runtime.MutableState<Boolean>,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    isFreeFirstLoad: androidx.compose.runtime.MutableState<Boolean>,
    freeVideos: androidx.compose.runtime.MutableState<List<Video>>,
    onVideoClick: (Int) -> Unit,
    vipLabel: String
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SectionTitle(
            title = marqueeFreeZone.ifEmpty { "VIP免费专区" },
            isLoading = isFreeLoading,
            onRefresh = {
                loadFreeVideos(coroutineScope, isFreeLoading, isFreeFirstLoad, freeVideos)
            }
        )
        if (isFreeLoading.value && freeVideos.value.isEmpty()) {
            SkeletonGridVip()
        } else {
            VideoGrid(
                videos = freeVideos.value,
                onVideoClick = onVideoClick,
                vipLabel = vipLabel
            )
        }
    }
}

/**
 * Header for the latest list: a small colored bar and the configurable title, falling back to the
 * default text when the label is empty.
 */
@Composable
private fun VipLatestHeader(marqueeLatestUpdate: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(width = 10.dp, height = 20.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(Color(0xFFE5940D))
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = marqueeLatestUpdate.ifEmpty { "最新资源" },
            color = Color(0xFFE5940D),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Message for an empty latest list: the no-results text only when a non-blank search is active,
 * otherwise the no-videos text.
 */
@Composable
private fun VipEmptyState(
    isSearching: androidx.compose.runtime.MutableState<Boolean>,
    internalSearchText: androidx.compose.runtime.MutableState<String>
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = if (isSearching.value && internalSearchText.value.isNotBlank()) "没有找到相关内容" else "暂无VIP视频",
            color = Color(0xFF888888),
            fontSize = 12.sp
        )
    }
}

/**
 * Row composable used by the lazy list; it forwards every argument to VipVideoRowContent.
 */
@Composable
private fun VipVideoRow(
    videoRows: List<List<Video>>,
    onVideoClick: (Int) -> Unit,
    vipLabel: String,
    rowIndex: Int
) {
    VipVideoRowContent(
        videoRows = videoRows,
        onVideoClick = onVideoClick,
        vipLabel = vipLabel,
        rowIndex = rowIndex
    )
}

/**
 * Draws one row of up to two cards, each given equal weight.
 */
@Composable
private fun VipVideoRowContent(
    videoRows: List<List<Video>>,
    onVideoClick: (Int) -> Unit,
    vipLabel: String,
    rowIndex: Int
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        val row = videoRows[rowIndex]
        for (video in row) {
            VideoCard(
                video = video,
                modifier = Modifier.weight(1f),
                onVideoClick = onVideoClick,
                fallbackLabel = vipLabel
            )
        }
        // 填充空列
        if (row.size < 2) {
            // A one-card final row gets one weighted Spacer, so the card keeps half the width
            // instead of stretching across the row.
            for (i in row.size until 2) {
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * Each click requests latestPage + 1 with append true. The search text is passed only while in
 * search mode, so category paging and search paging use different queries.
 */
@Composable
private fun VipLoadMore(
    latestPage: androidx.compose.runtime.MutableState<Int>,
    hasMore: androidx.compose.runtime.MutableState<Boolean>,
    isLoadingMore: androidx.compose.runtime.MutableState<Boolean>,
    isSearching: androidx.compose.runtime.MutableState<Boolean>,
    internalSearchText: androidx.compose.runtime.MutableState<String>,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    localSelectedCategoryId: androidx.compose.runtime.MutableState<Int>,
    latestVideos: androidx.compose.runtime.MutableState<List<Video>>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center
    ) {
        // Enabled only when hasMore is true and no request is in flight, so quick repeated clicks
        // cannot fetch the same page twice.
        Button(
            onClick = {
                // 追加下一页
                loadLatestVideos(
                    coroutineScope,
                    isLoadingMore,
                    localSelectedCategoryId,
                    latestVideos,
                    hasMore,
                    latestPage,
                    latestPage.value + 1,
                    if (isSearching.value) internalSearchText.value else null,
                    true
                )
            },
            enabled = hasMore.value && !isLoadingMore.value,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFE5940D),
                disabledContainerColor = Color(0xFFE5940D).copy(alpha = 0.5f),
                contentColor = Color.Black
            ),
            modifier = Modifier.width(120.dp),
            shape = RoundedCornerShape(8.dp)
        ) {
            // Shows the loading text during a request; otherwise shows the load-more or no-more
            // text, depending on hasMore.
            Text(
                text = if (isLoadingMore.value) "加载中..." else if (hasMore.value) "加载更多" else "没有更多了",
                color = Color.Black,
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Card for one video; a tap reports video.id through onVideoClick. fallbackLabel names the ribbon
 * when the video is neither free nor priced in coins.
 */
@Composable
fun VideoCard(
    video: Video,
    modifier: Modifier = Modifier,
    onVideoClick: (Int) -> Unit,
    fallbackLabel: String = "VIP"
) {
    // The click lambda is remembered per onVideoClick and video, so recompositions reuse one
    // instance.
    Column(
        modifier = modifier
            .clickable(onClick = remember(onVideoClick, video) { { onVideoClick(video.id) } }),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 缩略图容器 - 保持 16:10 比例
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.6f)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFF1A1A1A)),
            contentAlignment = Alignment.TopStart
        ) {
            // Coil loads the cover with a crossfade and crops it to fill the 16:10 box.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(video.cover)
                    .crossfade(true)
                    .build(),
                contentDescription = video.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // The ribbon's text and colors are computed per card from the video's free and coin
            // fields.
            val ribbonSpec = videoCardRibbonSpec(video, fallbackLabel)
            CornerRibbon(
                modifier = Modifier.align(Alignment.TopEnd),
                text = ribbonSpec.text,
                colors = ribbonSpec.colors,
                borderColor = ribbonSpec.borderColor,
                width = 34.dp,
                height = 28.dp,
                textSize = 10.dp
            )

            // 底部信息条：发布时间在左，观看数在右
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(
                        brush = Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.7f)
                            )
                        )
                    )
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // A null publishDate becomes "", which formatRelativeTime returns unchanged,
                // leaving the left side blank; a null view count prints as "0".
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 发布时间（左侧）
                    Text(
                        text = formatRelativeTime(video.publishDate.orEmpty()),
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // 观看数（右侧）
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_visibility),
                            contentDescription = "观看数",
                            modifier = Modifier.size(13.dp),
                            tint = Color.White.copy(alpha = 0.8f)
                        )
                        Text(
                            text = formatViews(video.views ?: 0),
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }

        // 标题
        Spacer(modifier = Modifier.height(6.dp))
        // Limited to one line with an ellipsis, so cards in a row keep matching heights.
        Text(
            text = video.title,
            color = Color(0xFFE5E7EB),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Text, gradient colors and border color handed to CornerRibbon.
 */
private data class RibbonStyle(
    val text: String,
    val colors: List<Color>,
    val borderColor: Color
)

/**
 * Picks the ribbon by priority: isFree true wins, then a positive coinPrice, then the caller's
 * fallback label. A null isFree counts as false and a null coinPrice as 0. Example: not free,
 * coinPrice 0 and fallbackLabel "svip" give text "SVIP" and the "svip" colors.
 */
private fun videoCardRibbonSpec(video: Video, fallbackLabel: String): RibbonStyle {
    val isFree = video.isFree == true
    val price = video.coinPrice ?: 0
    val label = when {
        isFree -> "免费"
        price > 0 -> "金币"
        else -> fallbackLabel.uppercase().ifBlank { "VIP" }
    }
    /**
     * The lowercase key selects the colors; a blank label becomes "vip", and any key other than
     * the four listed gets the same colors and border as "vip".
     */
    val key = when {
        isFree -> "free"
        price > 0 -> "coin"
        else -> fallbackLabel.lowercase().ifBlank { "vip" }
    }

    val colors = when (key) {
        "vip" -> listOf(Color(0xFFFACC15), Color(0xFFF59E0B))
        "coin" -> listOf(Color(0xFFF59E0B), Color(0xFFEA580C))
        "svip" -> listOf(Color(0xFFF472B6), Color(0xFFEC4899))
        "free" -> listOf(Color(0xFF22C55E), Color(0xFF10B981))
        else -> listOf(Color(0xFFFACC15), Color(0xFFF59E0B))
    }

    val border = when (key) {
        "vip" -> Color(0x42FFFFFF)
        "coin" -> Color(0x38FFFFFF)
        "svip" -> Color(0x42FFFFFF)
        "free" -> Color(0x38FFFFFF)
        else -> Color(0x42FFFFFF)
    }

    return RibbonStyle(
        text = label,
        colors = colors,
        borderColor = border
    )
}

/**
 * Placeholder 2x2 grid shown while a section loads with no videos yet. The box ratio, 6dp gap and
 * 13sp bold single line match VideoCard, so the layout does not jump when real cards arrive.
 */
@Composable
private fun SkeletonGridVip() {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        repeat(2) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                repeat(2) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(1.6f)
                                .clip(RoundedCornerShape(8.dp))
                                .background(Color(0xFF1A1A1A))
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        // The transparent text only reserves one title line's height, and the
                        // clipped background paints the placeholder bar.
                        Text(
                            text = "占位占位占位占位",
                            color = Color.Transparent,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(4.dp))
                                .background(Color(0xFF1A1A1A))
                        )
                    }
                }
            }
        }
    }
}
