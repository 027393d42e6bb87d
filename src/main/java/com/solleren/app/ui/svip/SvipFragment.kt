/*
 * Builds a Jetpack Compose page of member videos: an optional top bar with search and category
 * chips, then "hot" and "free" sections of four videos each, a "latest" grid with a pager, plus
 * the video card and loading skeleton those sections share. SvipScreen keeps all page state in
 * remembered Compose state. Three local loader functions launch requests on the screen's coroutine
 * scope and write the results back into that state. LaunchedEffects keyed on the category, the
 * search triggers and the incoming search text start the loaders, and user actions in the top bar
 * or pager change those keys or call the loaders directly. The two top-level helpers turn a
 * publish date and a view count into the short labels drawn on each card.
 */
package com.solleren.app.ui.svip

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.solleren.app.R
import com.solleren.app.data.Category
import com.solleren.app.data.Video
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.common.CornerRibbon
import com.solleren.app.ui.common.TopBarWithCategories
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 时间格式化：按 GMT+8 解析时间并计算相对时间
 */
fun formatRelativeTimeSvip(dateTimeString: String): String {
    // Any failure while parsing or computing, such as text matching neither pattern, returns the
    // input string unchanged, so a card shows the raw text rather than crashing.
    return try {
        // A space in the text selects the date-time pattern, otherwise the date-only pattern. Both
        // read the text as GMT+8 whatever the device zone is, so the parsed instant can be
        // compared directly with System.currentTimeMillis.
        val date = if (dateTimeString.contains(" ")) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            sdf.timeZone = TimeZone.getTimeZone("GMT+8")
            sdf.parse(dateTimeString)
        } else {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            sdf.timeZone = TimeZone.getTimeZone("GMT+8")
            sdf.parse(dateTimeString)
        }
        
        if (date == null) return dateTimeString
        
        val now = System.currentTimeMillis()
        // A publish time in the future makes diff negative, which falls into the first branch
        // below and shows "刚刚".
        val diff = now - date.time
        
        val second = 1000L
        val minute = 60 * second
        val hour = 60 * minute
        val day = 24 * hour
        // Months are fixed at 30 days and years at 365 days, so 45 days gives "1个月前" and 400 days
        // gives "1年前".
        val month = 30 * day
        val year = 365 * day
        
        when {
            diff < 10 * second -> "刚刚"
            diff < minute -> "${diff / second}秒前"
            // Whole minutes are truncated. 90 seconds gives "1分钟前", 20 minutes gives "20分钟前", and
            // anything from 30 to 59 minutes collapses to "半小时前".
            diff < hour -> {
                val minutes = diff / minute
                if (minutes < 30) "${minutes}分钟前" else "半小时前"
            }
            diff < day -> "${diff / hour}小时前"
            diff < month -> "${diff / day}天前"
            diff < year -> "${diff / month}个月前"
            else -> "${diff / year}年前"
        }
    } catch (e: Exception) {
        dateTimeString
    }
}

/**
 * 格式化观看数
 */
fun formatViewsSvip(views: Int): String = when {
    // 999 stays "999", 1500 becomes "1.5k" and 25000 becomes "2.5万". The one-decimal format
    // rounds, so 9960 shows "10.0k", and the decimal separator follows the default locale.
    views <= 999 -> views.toString()
    views < 10000 -> String.format("%.1fk", views / 1000.0)
    else -> String.format("%.1f万", views / 10000.0)
}

/**
 * The hot and free sections and the latest heading appear only when no search is active and the
 * selected category is 0. A search or a category turns the page into a single paged result grid.
 */
@Composable
fun SvipScreen(
    searchText: String,
    searchTrigger: Int,
    onVideoClick: (Int) -> Unit,
    svipLabel: String = "SVIP",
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
    // Starts from the caller's cached list, so no fetch is needed when the cache is already
    // filled.
    var categories by remember { mutableStateOf(cachedCategories) }
    // 当 hideTopBar=true 时，使用外部传入的 selectedCategoryId
    var localSelectedCategoryId by remember(initialCategoryId, selectedCategoryId) { mutableStateOf(if (hideTopBar) selectedCategoryId else initialCategoryId) }
    
    var hotVideos by remember { mutableStateOf<List<Video>>(emptyList()) }
    var latestVideos by remember { mutableStateOf<List<Video>>(emptyList()) }
    // Mirrors the page number the server reports, not the page that was requested. The pager reads
    // it to work out the previous and next pages.
    var latestPage by remember { mutableStateOf(1) }
    var hasMore by remember { mutableStateOf(false) }
    // Covers latest-list requests only. It hides the empty-state message and disables the pager
    // links while a request runs.
    var isLoadingMore by remember { mutableStateOf(false) }
    // Set only by the effects. It decides whether the extra sections show, which empty message
    // appears, and whether the pager passes the keyword.
    var isSearching by remember { mutableStateOf(false) }
    var freeVideos by remember { mutableStateOf<List<Video>>(emptyList()) }
    var isHotLoading by remember { mutableStateOf(false) }
    var isFreeLoading by remember { mutableStateOf(false) }
    // Holds the running latest-list request so the next call can cancel it before starting its
    // own.
    var latestJob by remember { mutableStateOf<Job?>(null) }
    // 内部搜索状态
    var internalSearchText by remember { mutableStateOf("") }
    // A counter the top bar increments. Each increment re-runs the search effect even when the
    // text is unchanged.
    var internalSearchTrigger by remember { mutableStateOf(0) }
    
    val coroutineScope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // May be null when no keyboard controller is available, hence the safe call in the tap
    // handler.
    val keyboardController = LocalSoftwareKeyboardController.current

    
    // The first hot request goes out without the cache key and timestamp. Every later request,
    // including "换一换", sends both.
    var isHotFirstLoad by remember { mutableStateOf(true) }
    
    var isFreeFirstLoad by remember { mutableStateOf(true) }

    fun loadHotVideos() {
        coroutineScope.launch {
            isHotLoading = true
            try {
                // 第一次不传cacheKey，后续传 "1"
                val cacheKey = if (isHotFirstLoad) null else "1"
                // 生成时间戳，仅在刷新时传（非第一次加载时）
                val timestamp = if (!isHotFirstLoad) System.currentTimeMillis() else null
                // Cleared before the request, so even a failed first load makes the next request a
                // refresh.
                isHotFirstLoad = false
                
                // Asks for 4 videos. In rows of three that is one full row plus a row of one card
                // and two spacers.
                val response = RetrofitClient.apiService.getSvipHotVideos(limit = 4, random = cacheKey, timestamp = timestamp)
                // An unsuccessful response leaves the previous list on screen.
                if (response.success) {
                    hotVideos = response.videos
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs on success, error and cancellation alike, so the skeleton is always
                // replaced by the list.
                isHotLoading = false
            }
        }
    }

    // Same first-load and refresh scheme as loadHotVideos, with its own flag, for the free list of
    // the "high_member" area.
    fun loadFreeVideos() {
        coroutineScope.launch {
            isFreeLoading = true
            try {
                // 第一次不传cacheKey，后续传 "1"；第一次不传timestamp，之后传当前时间戳
                val cacheKey = if (isFreeFirstLoad) null else "1"
                val timestamp = if (!isFreeFirstLoad) System.currentTimeMillis() else null
                isFreeFirstLoad = false
                
                val response = RetrofitClient.apiService.getFreeVideos(area = "high_member", limit = 4, random = cacheKey, timestamp = timestamp)
                if (response.success) {
                    freeVideos = response.videos
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                isFreeLoading = false
            }
        }
    }

    // Every call replaces any running latest request. When several effects fire together on first
    // composition, each call cancels the one before it.
    fun loadLatestVideos(
        page: Int,
        keyword: String? = null,
        append: Boolean = false
    ) {
        latestJob?.cancel()
        latestJob = coroutineScope.launch {
            isLoadingMore = true
            try {
                // 传入 keyword 时忽略 categoryId（等同于传0），否则使用 localSelectedCategoryId
                val effectiveCategoryId = if (!keyword.isNullOrBlank()) 0 else localSelectedCategoryId
                val response = RetrofitClient.apiService.getSvipLatestVideos(
                    page = page,
                    categoryId = effectiveCategoryId,
                    keyword = keyword
                )
                if (response.success) {
                    // Every caller in this screen leaves append false, so each page replaces the
                    // grid instead of extending it.
                    latestVideos = if (append) latestVideos + response.videos else response.videos
                    hasMore = response.hasMore
                    latestPage = response.page
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // A cancelled job skips this step because the job that replaced it has already set
                // the flag to true. Clearing it here would re-enable the pager in the middle of
                // that newer request.
                if (isActive) isLoadingMore = false
            }
        }
    }

    // Fetches categories only when the caller passed none, then hands the list back through
    // onCategoriesLoaded so the caller can cache it.
    LaunchedEffect(Unit) {
        if (cachedCategories.isEmpty()) {
            coroutineScope.launch {
                try {
                    val response = RetrofitClient.apiService.getCategories("svip")
                    if (response.success) {
                        categories = response.categories
                        onCategoriesLoaded(response.categories)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // Runs once per entry into composition and starts all three lists, with the latest list on
    // page 1 of the current category.
    LaunchedEffect(Unit) {
        isSearching = false
        loadHotVideos()

        loadFreeVideos()
        loadLatestVideos(page = 1)
    }

    // 同步外部传入的搜索文本
    LaunchedEffect(searchText) {
        // Copies text from outside into the field the top bar edits. Typing locally changes only
        // internalSearchText until the next external change.
        internalSearchText = searchText
    }

    // Category changes
    LaunchedEffect(localSelectedCategoryId) {
        // Picking a category leaves search mode and reloads page 1 for that category. Because
        // localSelectedCategoryId is remembered with the category parameters as keys, a change in
        // either parameter also resets it and lands here.
        isSearching = false
        latestPage = 1
        loadLatestVideos(page = 1)
    }

    // 统一处理搜索：内部 internalSearchTrigger 和外部 searchTrigger
    LaunchedEffect(searchTrigger, internalSearchTrigger) {
        // Reads internalSearchText as it is when the effect runs. Blank text returns to the
        // unfiltered page 1, and other text starts a keyword search on page 1.
        if (internalSearchText.isNotBlank()) {
            isSearching = true
            latestPage = 1
            loadLatestVideos(page = 1, keyword = internalSearchText, append = false)
        } else {
            isSearching = false
            latestPage = 1
            loadLatestVideos(page = 1)
        }
    }

    // A tap anywhere on the page hides the soft keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0A0A0A))
            .pointerInput(Unit) { detectTapGestures(onTap = { keyboardController?.hide() }) }
    ) {
        // 顶部栏 - 当 hideTopBar=true 时隐藏
        if (!hideTopBar) {
            // The top bar edits the local search text and category. A search click only increments
            // the trigger, and the search effect does the loading.
            TopBarWithCategories(
                searchText = internalSearchText,
                onSearchTextChange = { internalSearchText = it },
                onSearchClick = { internalSearchTrigger++ },
                categories = categories,
                selectedCategoryId = localSelectedCategoryId,
                onCategoryClick = { localSelectedCategoryId = it },
                showAllOption = true
            )
        }
        
        // One lazy list holds every section, so the sections and the grid scroll together.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            
            state = listState,
            contentPadding = PaddingValues(top = 0.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // 搜索标题
            item {
                // Follows the typed text rather than isSearching, so the title can appear before a
                // search is submitted. It is hidden whenever a category is selected.
                if (internalSearchText.isNotBlank() && localSelectedCategoryId == 0) {
                    Text(
                        text = "搜索：$internalSearchText",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                } else {
                    Spacer(modifier = Modifier.height(4.dp))
                }
            }

            // 热门推荐（仅于无搜索且无分类时显示）
            if (!isSearching && localSelectedCategoryId == 0) {
            // The hot section is one list item: a header row, then either the skeleton or rows of
            // up to three cards.
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = marqueeHotRecommend,
                            modifier = Modifier.weight(1f),
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // Disabled while a hot request is running, so repeated taps cannot stack
                        // requests.
                        Text(
                            text = "换一换",
                            modifier = Modifier.clickable(enabled = !isHotLoading) { loadHotVideos() },
                            color = Color.White.copy(alpha = 0.8f),
                            fontSize = 13.sp
                        )
                    }
                    if (isHotLoading) {
                        SkeletonGridSvip()
                    } else {
                        // Four videos become rows of 3 and 1. An empty list draws no rows under
                        // the header.
                        hotVideos.chunked(3).forEach { rowVideos ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                rowVideos.forEach { video ->
                                    SvipVideoCard(video = video, modifier = Modifier.weight(1f), onVideoClick = onVideoClick, fallbackLabel = svipLabel)
                                }
                                // 补齐空位保持三列宽度
                                repeat(3 - rowVideos.size) {
                                    // Each spacer takes the same weight as a card, so a short row
                                    // keeps cards at one third of the width. A row of one card
                                    // gets two spacers.
                                    Spacer(modifier = Modifier.weight(1f))
                                }
                            }
                        }
                    }
                }
            }
            }
            
            // 免费板块（仅于无搜索且无分类时显示）
            if (!isSearching && localSelectedCategoryId == 0) {
            // Same layout as the hot section, driven by the free list and its own loading flag and
            // reload link.
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = marqueeFreeZone,
                            modifier = Modifier.weight(1f),
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        Text(
                            text = "换一换",
                            modifier = Modifier.clickable(enabled = !isFreeLoading) { loadFreeVideos() },
                            color = Color.White.copy(alpha = 0.8f),
                            fontSize = 13.sp
                        )
                    }
                    if (isFreeLoading) {
                        SkeletonGridSvip()
                    } else {
                        freeVideos.chunked(3).forEach { rowVideos ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                rowVideos.forEach { video ->
                                    SvipVideoCard(video = video, modifier = Modifier.weight(1f), onVideoClick = onVideoClick, fallbackLabel = svipLabel)
                                }
                                // 补齐空位保持三列宽度
                                repeat(3 - rowVideos.size) {
                                    Spacer(modifier = Modifier.weight(1f))
                                }
                            }
                        }
                    }
                }
            }
            }
            
            // 最新版块（仅于无搜索且无分类时显示）
            if (!isSearching && localSelectedCategoryId == 0) {
            // Only a heading. The latest grid below is drawn in every mode.
            item {
                Text(
                    text = marqueeLatestUpdate,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            }
            
            // 空状态
            if (latestVideos.isEmpty() && !isLoadingMore) {
                // Shown only when no request is running, so an empty list does not flash this
                // message while loading. The message names the search text in search mode.
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = if (isSearching) "未找到与“$internalSearchText”相关的视频" else "暂无视频",
                            color = Color.White.copy(alpha = 0.6f),
                            fontSize = 14.sp
                        )
                    }
                }
            }
            
            // 最新视频网格（始终显示）
            val gridRows = latestVideos.chunked(3)
            // Seven videos, for example, give rows of 3, 3 and 1, with two spacers in the last
            // row.
            items(gridRows.size) { rowIndex ->
                val rowVideos = gridRows[rowIndex]
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    rowVideos.forEach { video ->
                        SvipVideoCard(video = video, modifier = Modifier.weight(1f), onVideoClick = onVideoClick, fallbackLabel = svipLabel)
                    }
                    // 补齐空位保持三列宽度
                    repeat(3 - rowVideos.size) {
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
            
            // 分页器（仅在搜索结果和分类标签结果中显示）
            // 页码大于1时显示（可回退），或hasMore=true时显示（可前进）
            if (latestVideos.isNotEmpty() && (isSearching || localSelectedCategoryId != 0) && (latestPage > 1 || hasMore)) {
                // Never shown on the plain landing view. It needs results, a search or category,
                // and somewhere to go: a page above 1 or a server-reported next page.
                item {
                    // Passes the keyword only in search mode. Otherwise it passes null, and the
                    // loader uses the selected category instead.
                    val pageKeyword = if (isSearching) internalSearchText else null
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // On page 2 with hasMore false, only "上一页" and "第2页" are drawn.
                        if (latestPage > 1) {
                            Text(
                                text = "上一页",
                                modifier = Modifier.clickable(enabled = !isLoadingMore) { loadLatestVideos(page = latestPage - 1, keyword = pageKeyword) },
                                color = Color.White,
                                fontSize = 14.sp
                            )
                        }
                        Text(
                            text = "第${latestPage}页",
                            color = Color.White.copy(alpha = 0.6f),
                            fontSize = 14.sp
                        )
                        // The next-page link depends only on the server's hasMore flag, not on the
                        // number of videos shown.
                        if (hasMore) {
                            Text(
                                text = "下一页",
                                modifier = Modifier.clickable(enabled = !isLoadingMore) { loadLatestVideos(page = latestPage + 1, keyword = pageKeyword) },
                                color = Color.White,
                                fontSize = 14.sp
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a square cover with a price ribbon, relative time and view count over it, and the title
 * below. A tap anywhere reports the video id.
 */
@Composable
fun SvipVideoCard(
    video: Video,
    modifier: Modifier = Modifier,
    onVideoClick: (Int) -> Unit,
    fallbackLabel: String = "SVIP"
) {
    // Bundles the ribbon text, the two gradient colors and the border color that CornerRibbon
    // takes.
    data class RibbonStyle(
        val text: String,
        val colors: List<Color>,
        val borderColor: Color
    )

    // A free video wins over a coin price, and a positive coin price wins over the fallback label.
    // The same precedence yields a display text and a lowercase key that picks the colors. A
    // fallback of "vip" gives the text "VIP" and the yellow style, and a blank fallback becomes
    // "SVIP"/"svip".
    fun ribbonSpec(video: Video, fallbackLabel: String): RibbonStyle {
        /**
         * Null flags and prices count as not free and zero coins.
         */
        val isFree = video.isFree ?: false
        val coin = video.coinPrice ?: 0
        val text = when {
            isFree -> "免费"
            coin > 0 -> "金币"
            else -> fallbackLabel.uppercase().ifBlank { "SVIP" }
        }
        val key = when {
            isFree -> "free"
            coin > 0 -> "coin"
            else -> fallbackLabel.lowercase().ifBlank { "svip" }
        }
        /**
         * Any key other than coin, free or vip gets the pink gradient, including "svip" and custom
         * fallback labels.
         */
        val colors = when (key) {
            "coin" -> listOf(Color(0xFFF59E0B), Color(0xFFEA580C))
            "free" -> listOf(Color(0xFF22C55E), Color(0xFF10B981))
            "vip" -> listOf(Color(0xFFFACC15), Color(0xFFF59E0B))
            else -> listOf(Color(0xFFF472B6), Color(0xFFEC4899))
        }
        /**
         * Coin and free ribbons get the fainter border, and every other key gets the same stronger
         * one.
         */
        val border = when (key) {
            "coin" -> Color(0x38FFFFFF)
            "free" -> Color(0x38FFFFFF)
            "vip" -> Color(0x42FFFFFF)
            "svip" -> Color(0x42FFFFFF)
            else -> Color(0x42FFFFFF)
        }
        return RibbonStyle(text, colors, border)
    }

    val ribbon = ribbonSpec(video, fallbackLabel)
    // The caller's modifier, which carries the row weight, is applied here so the whole card
    // shares the grid width.
    Column(
        modifier = modifier.clickable { onVideoClick(video.id) }
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFF1A1A1A))
        ) {
            // Crop fills the square box, trimming covers that are not square.
            AsyncImage(
                model = video.cover,
                contentDescription = video.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            CornerRibbon(
                modifier = Modifier.align(Alignment.TopEnd),
                text = ribbon.text,
                colors = ribbon.colors,
                borderColor = ribbon.borderColor,
                width = 34.dp,
                height = 28.dp,
                textSize = 10.dp
            )
            // The dark bottom gradient keeps the white time and view text readable over bright
            // covers.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(brush = Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.7f))))
                    .padding(horizontal = 8.dp, vertical = 6.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A missing publish date becomes an empty string, which fails to parse and is
                    // shown as is.
                    Text(
                        text = formatRelativeTimeSvip(video.publishDate.orEmpty()),
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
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
                        // A missing view count is shown as "0".
                        Text(
                            text = formatViewsSvip(video.views ?: 0),
                            color = Color.White,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(6.dp))

        // The title is limited to one line so cards in a row stay the same height.
        Text(
            text = video.title,
            color = Color(0xFFE5E7EB),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Stands in for one row of three cards while a section loads, using the same square box and title
 * spacing so the layout does not jump.
 */
@Composable
private fun SkeletonGridSvip() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        repeat(3) {
            Column(modifier = Modifier.weight(1f)) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF1A1A1A))
                )
                Spacer(modifier = Modifier.height(6.dp))
                // The text is transparent. It only gives the grey bar the height of one title line
                // at the same font size.
                Text(
                    text = "占位占位占位占位",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0xFF1A1A1A)),
                    color = Color.Transparent,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
