/*
 * Builds the videos screen: a top bar with a tab row and a search button, a fixed row of category
 * chips, and below it either the focus page (hot, free and latest sections) or a paged grid of one
 * category's videos. Screen state lives in VideosScreen as remembered or saveable holders. The
 * top-level loader functions receive those holders and write into them from coroutines launched on
 * the screen's scope. Categories and the hot and free lists are cached per tab (1 or 2), so
 * returning to a tab can show its categories at once and then load only the focus data. Tab,
 * category and page changes go back to the caller through callbacks once isInitialized is set.
 * Category page requests are numbered, so a slower, older response cannot overwrite a newer page.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import com.solleren.app.data.api.MarqueeService
import com.solleren.app.data.manager.MembershipManager
import com.solleren.app.data.manager.VideosManager
import com.solleren.app.data.model.Category
import com.solleren.app.data.model.Video
import com.solleren.app.ui.theme.LocalIsDarkTheme
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import com.solleren.app.ui.components.TitleMarquee
import com.solleren.app.ui.components.VideoGrid
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.MutableIntState

/**
 * Tabs are 1 and 2; the loaders and the search button treat any value other than 1 as the second
 * tab. The initial tab, category and page only seed rememberSaveable holders, so after a
 * recreation the saved values win over the arguments. Later changes reach the caller only through
 * onTabChanged, onCategoryChanged and onPageChanged.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VideosScreen(
    token: String,
    initialSelectedTab: Int = 1, // 1=VIP, 2=SVIP
    initialSelectedCategoryId: Int = 0, // 0=聚焦, 其他=分类ID
    initialCurrentPage: Int = 1, // 初始页码
    onTabChanged: (Int) -> Unit = {}, // Tab切换回调
    onCategoryChanged: (Int) -> Unit = {}, // 分类切换回调
    onPageChanged: (Int) -> Unit = {}, // 页码变化回调
    onVideoClick: (Int) -> Unit,
    onSearchClick: (String) -> Unit // 搜索点击回调
) {
    val context = LocalContext.current
    val videosManager = remember { VideosManager.getInstance(context) }

    // 获取会员分区名称
    val membershipManager = remember { MembershipManager.getInstance(context) }
    // The names start from the synchronous getters so the first frame already has labels; the
    // effect below may replace them later.
    var vipName by remember { mutableStateOf(membershipManager.getVipNameSync()) }
    var svipName by remember { mutableStateOf(membershipManager.getSvipNameSync()) }

    // 从API异步更新分区名称
    LaunchedEffect(Unit) {
        // Both names are fetched before either is applied, so if either call throws, neither label
        // changes and the synchronous values stay.
        try {
            val apiVipName = membershipManager.getVipName()
            val apiSvipName = membershipManager.getSvipName()
            if (apiVipName != vipName) vipName = apiVipName
            if (apiSvipName != svipName) svipName = apiSvipName
        } catch (e: Exception) {
            // 忽略异常，使用本地缓存
        }
    }

    // 分类列表缓存（按 VIP / SVIP 分开）
    val vipCategoriesCache = remember { mutableStateOf<List<Category>>(emptyList()) }
    // loadCategories writes these only with a non-empty server result, so an empty list here means
    // the tab has no usable categories yet and the tab-switch effect fetches again.
    val svipCategoriesCache = remember { mutableStateOf<List<Category>>(emptyList()) }

    // 使用传入的初始值
    val selectedTab = rememberSaveable { mutableIntStateOf(initialSelectedTab) }
    val selectedCategoryId = rememberSaveable { mutableIntStateOf(initialSelectedCategoryId) } // 0=聚焦, 其他=分类ID

    // 分类列表状态
    val categories = remember { mutableStateOf<List<Category>>(emptyList()) }
    val isLoadingCategories = remember { mutableStateOf(false) }

    // 按 tab 缓存热门推荐和免费专区，切换时直接读
    val hotVideosCache = remember { mutableStateMapOf<Int, List<Video>>() }
    // Keyed by tab value; a tab with no entry yet is read as an empty list through orEmpty in the
    // focus branch below.
    val freeVideosCache = remember { mutableStateMapOf<Int, List<Video>>() }
    // Unlike the hot and free caches, the latest videos are one list shared by both tabs.
    val latestVideos = remember { mutableStateOf<List<Video>>(emptyList()) }
    val shouldRandomHot = remember { mutableStateOf(false) } // 热门推荐是否需要随机
    // The focus flags start out loading, because the first data only arrives after loadCategories
    // has fetched the categories.
    val isLoadingHot = remember { mutableStateOf(true) } // 热门推荐是否加载中
    val isLoadingFree = remember { mutableStateOf(true) } // 新人免费专区是否加载中
    val isLoadingLatest = remember { mutableStateOf(true) } // 最新影片是否加载中
    val shouldRandomFree = remember { mutableStateOf(false) } // 新人免费专区是否需要随机

    // 分类视频列表状态（二级页面）
    val isLoadingCategoryVideos = remember { mutableStateOf(false) }
    val categoryVideos = remember { mutableStateOf<List<Video>>(emptyList()) }
    val currentPage = rememberSaveable { mutableIntStateOf(initialCurrentPage) } // 使用初始页码
    val hasMore = remember { mutableStateOf(true) }
    // Only a positive total from loadCategoryVideos overwrites this, so a response with total 0
    // keeps the last known count.
    val videoTotal = remember { mutableIntStateOf(0) } // 分类视频总数

    // 标记是否已经初始化完成（用于避免重复保存初始值）
    var isInitialized by remember { mutableStateOf(false) }

    // 跑马灯文字
    var marqueeHot by remember { mutableStateOf("") }
    var marqueeFree by remember { mutableStateOf("") }
    var marqueeLatest by remember { mutableStateOf("") }

    // 获取当前主题状态
    val isDark = LocalIsDarkTheme.current

    // 加载跑马灯数据
    LaunchedEffect(Unit) {
        // VideoSection only shows a marquee for non-blank text, so until this finishes the empty
        // defaults keep all three marquees hidden.
        val marqueeData = MarqueeService.load()
        marqueeHot = marqueeData.hotRecommend
        marqueeFree = marqueeData.freeZone
        marqueeLatest = marqueeData.latestUpdate
    }

    // Scope tied to this composition; every loader launches on it, so its requests are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // 加载分类列表
    LaunchedEffect(Unit) {
        // Runs once on entry. The category caches were just created empty and only loadCategories
        // fills them, so this call goes to the server instead of taking the cached path.
        loadCategories(
            vipCategoriesCache, svipCategoriesCache, scope,
            selectedTab, categories, isLoadingCategories,
            hotVideosCache, freeVideosCache, selectedCategoryId, shouldRandomHot, isLoadingHot,
            videosManager, token, shouldRandomFree, isLoadingFree,
            isLoadingLatest, latestVideos
        )
    }
    
    // Tab 切换：保存状态到外部
    LaunchedEffect(selectedTab.intValue) {
        // Skipped while isInitialized is false, so the initial values passed in are not echoed
        // back to the caller as if they were changes.
        if (isInitialized) {
            onTabChanged(selectedTab.intValue)
        }
    }

    // 分类切换：保存状态到外部
    LaunchedEffect(selectedCategoryId.intValue) {
        if (isInitialized) {
            onCategoryChanged(selectedCategoryId.intValue)
        }
    }

    // 页码变化：保存状态到外部
    LaunchedEffect(currentPage.intValue) {
        if (isInitialized) {
            onPageChanged(currentPage.intValue)
        }
    }
    
    // 初始化完成标志
    LaunchedEffect(Unit) {
        // From here on, each change of the tab, category or page restarts its reporting effect,
        // and the new value is passed on.
        isInitialized = true
    }

    // Tab 切换：有分类缓存时直接显示并加载聚焦数据，否则重新加载分类
    LaunchedEffect(selectedTab.intValue) {
        // Reacts to every tab change, including the flip done by onRefreshAll. Both branches reset
        // the category to the focus page (0), so the focus sections are shown and, once
        // initialized, the category callback receives 0.
        if (isInitialized) {
            val cachedCategories = if (selectedTab.intValue == 1) {
                vipCategoriesCache.value
            } else {
                svipCategoriesCache.value
            }
            // The tab's categories were fetched earlier, so they are shown without a request and
            // only the focus data is loaded.
            if (cachedCategories.isNotEmpty()) {
                categories.value = cachedCategories
                selectedCategoryId.intValue = 0
                isLoadingCategories.value = false
                loadFocusData(
                    hotVideosCache, scope, freeVideosCache, selectedCategoryId, selectedTab,
                    shouldRandomHot, isLoadingHot, videosManager, token, shouldRandomFree,
                    isLoadingFree, isLoadingLatest, latestVideos
                )
            } else {
                // Nothing is cached for this tab, so the old tab's chips are cleared first.
                // loadCategories then sets isLoadingCategories, and the row shows skeleton chips
                // until the fetch returns.
                categories.value = emptyList()
                selectedCategoryId.intValue = 0
                loadCategories(
                    vipCategoriesCache, svipCategoriesCache, scope,
                    selectedTab, categories, isLoadingCategories,
                    hotVideosCache, freeVideosCache, selectedCategoryId, shouldRandomHot, isLoadingHot,
                    videosManager, token, shouldRandomFree, isLoadingFree,
                    isLoadingLatest, latestVideos,
                    false
                )
            }
        }
    }

    // The category row sits above the scrolling content. Category 0 shows the focus sections; any
    // other id shows that category's paged grid. onRefreshAll switches tab 1 to 2 and any other
    // value to 1, and leaves reloading to the tab effect. The category grid gets a loading state
    // only while its list is empty, so during a page change the previous page stays on screen.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { VideosTabRow(selectedTab, isDark)() },
                actions = { VideosTopBarActions(selectedTab, onSearchClick, isDark) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top
        ) {
            // 固定分类标签栏（不滚动）
            CategoryList(
                categories = categories.value,
                selectedCategoryId = selectedCategoryId.intValue,
                isLoading = isLoadingCategories.value,
                isDark = isDark,
                onCategoryClick = CategoryChangeAction(
                    selectedCategoryId, currentPage, hasMore, categoryVideos, hotVideosCache, scope,
                    freeVideosCache, selectedTab, shouldRandomHot, isLoadingHot, videosManager, token,
                    shouldRandomFree, isLoadingFree, isLoadingLatest, latestVideos,
                    isLoadingCategoryVideos, videoTotal
                )
            )
            // 根据分类选择显示不同的内容（这些区域可以滚动）
            if (selectedCategoryId.intValue == 0) {
                // 聚焦页面 - 可以滚动
                FocusContent(
                    selectedTab = selectedTab.intValue,
                    hotVideos = hotVideosCache[selectedTab.intValue].orEmpty(),
                    freeVideos = freeVideosCache[selectedTab.intValue].orEmpty(),
                    latestVideos = latestVideos.value,
                    isLoadingHot = isLoadingHot.value,
                    isLoadingFree = isLoadingFree.value,
                    isLoadingLatest = isLoadingLatest.value,
                    isDark = isDark,
                    marqueeHot = marqueeHot,
                    marqueeFree = marqueeFree,
                    marqueeLatest = marqueeLatest,
                    onRefreshHot = {
                        refreshHotVideos(
                            scope, selectedCategoryId, selectedTab, isLoadingHot,
                            videosManager, token, hotVideosCache
                        )
                    },
                    onRefreshFree = {
                        refreshFreeVideos(
                            scope, selectedCategoryId, selectedTab, isLoadingFree,
                            videosManager, token, freeVideosCache
                        )
                    },
                    onRefreshAll = {
                        // 更新 Tab 状态，由监听 selectedTab 的 LaunchedEffect 重新加载
                        selectedTab.intValue = if (selectedTab.intValue == 1) 2 else 1
                    },
                    onVideoClick = onVideoClick,
                    vipName = vipName,
                    svipName = svipName
                )
            } else {
                // 分类视频页面 - 可以滚动
                CategoryContent(
                    videos = categoryVideos.value,
                    isVip = selectedTab.intValue == 1,
                    isLoading = isLoadingCategoryVideos.value && categoryVideos.value.isEmpty(),
                    currentPage = currentPage.intValue,
                    hasMore = hasMore.value,
                    total = videoTotal.intValue,
                    onVideoClick = onVideoClick,
                    onPageChange = { page ->
                        loadMoreCategoryVideos(
                            selectedCategoryId.intValue, scope,
                            isLoadingCategoryVideos,
                            videosManager, token,
                            selectedTab,
                            categoryVideos,
                            currentPage,
                            hasMore,
                            videoTotal,
                            page
                        )
                    },
                    vipName = vipName,
                    svipName = svipName
                )
            }
        }
    }
}

@Composable
internal fun CategoryList(
    categories: List<Category>,
    selectedCategoryId: Int,
    isLoading: Boolean,
    isDark: Boolean,
    onCategoryClick: (Int) -> Unit
) {
    // The row keeps its own scroll state; only a new selection or a new category list moves it.
    val lazyListState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current

    // Debounce state: limit scroll frequency
    var lastScrollTime by remember { mutableLongStateOf(0L) }
    // Minimum gap, in milliseconds, between two accepted scroll-to-selection runs.
    val scrollDebounceMs = 300L

    // Scroll to selected category when it changes (debounced to avoid lag)
    LaunchedEffect(selectedCategoryId, categories) {
        // No chips and nothing loading means there is no item to scroll to.
        if (categories.isEmpty() && !isLoading) return@LaunchedEffect

        val now = System.currentTimeMillis()
        // A run that starts within 300 ms of the last accepted one returns without scrolling. A
        // key change also cancels the running effect, so with two selections 100 ms apart the
        // first animation is cut off and the second chip is not scrolled to.
        if (now - lastScrollTime < scrollDebounceMs) return@LaunchedEffect
        // The timestamp is taken before the delay, so a run that is cancelled during the delay
        // still blocks the next 300 ms.
        lastScrollTime = now

        // Small delay to allow UI to settle
        delay(16)

        // Item 0 is the "all" chip, so the category at list position 2 is item 3. An unknown id
        // gives -1 + 1 = 0, so the result is never negative.
        val targetIndex = if (selectedCategoryId == 0) {
            0 // "全部" is at index 0
        } else {
            // +1 for "全部" button offset; an unknown id falls back to index 0
            categories.indexOfFirst { it.id == selectedCategoryId } + 1
        }

        if (targetIndex >= 0) {
            try {
                val visibleInfo = lazyListState.layoutInfo
                // Before the row's first layout the visible list is empty and no scroll happens;
                // the next key change tries again.
                if (visibleInfo.visibleItemsInfo.isNotEmpty()) {
                    val viewportCenter = visibleInfo.viewportSize.width / 2
                    // Estimate item half-width (average ~80dp + 8dp spacing)
                    val estimatedItemHalfWidth = with(density) { 40.dp.roundToPx() }
                    // scrollOffset is in pixels and negative, so the target item starts partway
                    // into the viewport. Example: with a 40 px half-width, a 1080 px viewport gives a center of 540 and an
                    // offset of 40 - 540 = -500, so the item starts 500 px in and a point 40 px
                    // into it sits at the center.
                    val scrollOffset = estimatedItemHalfWidth - viewportCenter

                    lazyListState.animateScrollToItem(
                        index = targetIndex,
                        scrollOffset = scrollOffset
                    )
                }
            } catch (_: Exception) {
                // Ignore scroll errors
            }
        }
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = if (isDark) Color.Black else Color.White
    ) {
        // Item keys must be unique within the row. The "all" chip uses a string key and each
        // category uses its Int id, so two categories with the same id would make the lazy list
        // throw.
        LazyRow(
                state = lazyListState,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (isLoading) {
            // Skeleton loading for category chips
            items(4, key = { "skeleton_cat_$it" }) {
                SkeletonLoadingBox(
                    modifier = Modifier
                        .width(80.dp)
                        .height(32.dp),
                    isDarkMode = isDark
                )
            }
        } else {
            item(key = "all_categories") {
                CategoryButton(
                    title = LocalContext.current.getString(com.solleren.app.R.string.category_all),
                    isSelected = selectedCategoryId == 0,
                    isDark = isDark,
                    onClick = { onCategoryClick(0) }
                )
            }
            // Each chip passes its own id to onCategoryClick, and that id is compared with
            // selectedCategoryId to choose the selected colours.
            items(categories, key = { it.id }) { category ->
                CategoryButton(
                    title = category.title,
                    isSelected = selectedCategoryId == category.id,
                    isDark = isDark,
                    onClick = { onCategoryClick(category.id) }
                )
            }
        }
        }
    }
}

@Composable
internal fun CategoryButton(
    title: String,
    isSelected: Boolean,
    isDark: Boolean,
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    // indication = null removes the press ripple, so the only feedback on a tap is the background
    // and text colour change of the selected chip.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(
                if (isSelected) Color(if (isDark) 0xFF2A2A2A else 0xFFFCE4EC)
                else Color(if (isDark) 0xFF1A1A1A else 0xFFF5F5F5)
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onClick() }
            )
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Text(
            text = title,
            style = TextStyle(
                fontSize = 13.sp,
                color = if (isSelected) {
                    if (isDark) Color.White else Color(0xFFFF4B8C)
                } else {
                    if (isDark) Color.White.copy(alpha = 0.6f) else Color.Black.copy(alpha = 0.45f)
                },
                fontWeight = FontWeight.Normal
            )
        )
    }

}

// Titled video section with an optional marquee, an optional refresh control and the video grid.
@Composable
internal fun VideoSection(
    title: String,
    marqueeText: String = "",
    videos: List<Video>,
    isVip: Boolean,
    isLoading: Boolean,
    skeletonCount: Int,
    isDark: Boolean,
    showRefresh: Boolean,
    onRefresh: () -> Unit,
    onVideoClick: (Int) -> Unit,
    vipName: String = "VIP",
    svipName: String = "SVIP"
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                style = TextStyle(
                    color = if (isDark) Color(0xFFE5E7EB) else Color.Black.copy(alpha = 0.87f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            )
            // Blank text, meaning the empty default or only whitespace, hides the marquee.
            if (marqueeText.isNotBlank()) {
                TitleMarquee(marqueeText)
            }
            // The refresh text ignores taps while isLoading, so a second refresh cannot start
            // before the first clears the flag. Meanwhile it is drawn at 38% alpha.
            if (showRefresh) {
                val interaction = remember { MutableInteractionSource() }
                Text(
                    text = "换一换",
                    modifier = Modifier.clickable(
                        interactionSource = interaction,
                        indication = null,
                        enabled = !isLoading,
                        onClick = { onRefresh() }
                    ),
                    style = TextStyle(
                        color = if (isLoading) {
                            (if (isDark) Color.White else Color.Black).copy(alpha = 0.38f)
                        } else {
                            if (isDark) Color.White else Color.Black.copy(alpha = 0.87f)
                        },
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        // Re-key the grid whenever the set of video ids changes
        val videosKey = videos.map { it.id }.joinToString()
        key(videosKey) {
            // Loading is passed on only while the list is empty, so during a refresh the old
            // videos stay visible instead of skeletons.
            VideoGrid(
                videos = videos,
                isVip = isVip,
                isLoading = isLoading && videos.isEmpty(),
                skeletonCount = skeletonCount,
                onVideoClick = onVideoClick,
                vipName = vipName,
                svipName = svipName
            )
        }
    }
}

@Composable
internal fun CategoryContent(
    videos: List<Video>,
    isVip: Boolean,
    isLoading: Boolean,
    currentPage: Int,
    hasMore: Boolean,
    total: Int = 0,
    onVideoClick: (idx: Int) -> Unit,
    onPageChange: (Int) -> Unit,
    vipName: String = "VIP",
    svipName: String = "SVIP",
) {
    // The whole grid is one lazy item and the pager is a second, so they scroll together.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
    ) {
        item {
            CategoryContentVideoGrid(videos, isVip, isLoading, onVideoClick, vipName, svipName)
        }
        // The pager is shown once there are videos or a known total
        if (videos.isNotEmpty() || total > 0) {
            item {
                CategoryContentPagination(currentPage, hasMore, isLoading, total, onPageChange)
            }
        }
    }
}

@Composable
private fun RowScope.VideosTopBarActions(
    selectedTab: MutableIntState,
    onSearchClick: (String) -> Unit,
    isDark: Boolean
) {
    // The tab is read from the holder at tap time: tab 1 searches "low_member" and every other tab
    // "high_member".
    IconButton(
        onClick = {
            val searchType = if (selectedTab.intValue == 1) "low_member" else "high_member"
            onSearchClick(searchType)
        }
    ) {
        Icon(
            Icons.Default.Search, 
            "搜索", 
            tint = if (isDark) Color.White.copy(alpha = 0.7f) else Color.Black.copy(alpha = 0.87f)
        )
    }
}

/**
 * Grey placeholder block shown while the category chips load.
 */
@Composable
private fun SkeletonLoadingBox(modifier: Modifier = Modifier, isDarkMode: Boolean) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(if (isDarkMode) Color(0xFF1A1A1A) else Color(0xFFF0F0F0))
    )
}

/**
 * Shows the tab's categories: cached ones at once (then the focus data), otherwise fetched from the
 * server; new categories reset the selection to the focus page. The focus sections stay loading
 * until loadFocusData runs.
 */
internal fun loadCategories(
    vipCategoriesCache: MutableState<List<Category>>,
    svipCategoriesCache: MutableState<List<Category>>,
    scope: CoroutineScope,
    selectedTab: MutableIntState,
    categories: MutableState<List<Category>>,
    isLoadingCategories: MutableState<Boolean>,
    hotVideosCache: SnapshotStateMap<Int, List<Video>>,
    freeVideosCache: SnapshotStateMap<Int, List<Video>>,
    selectedCategoryId: MutableIntState,
    shouldRandomHot: MutableState<Boolean>,
    isLoadingHot: MutableState<Boolean>,
    videosManager: VideosManager,
    token: String,
    shouldRandomFree: MutableState<Boolean>,
    isLoadingFree: MutableState<Boolean>,
    isLoadingLatest: MutableState<Boolean>,
    latestVideos: MutableState<List<Video>>,
    forceRefresh: Boolean = false
) {
    // The cache is chosen from the tab value at the moment of the call.
    val cachedCategories = if (selectedTab.intValue == 1) vipCategoriesCache.value else svipCategoriesCache.value
    // Fast path: no request is made and the current selection is left as it is; only the focus
    // data for the current tab is loaded.
    if (!forceRefresh && cachedCategories.isNotEmpty()) {
        categories.value = cachedCategories
        isLoadingCategories.value = false
        loadFocusData(
            hotVideosCache, scope, freeVideosCache, selectedCategoryId, selectedTab, shouldRandomHot,
            isLoadingHot, videosManager, token, shouldRandomFree, isLoadingFree, isLoadingLatest, latestVideos
        )
        return
    }
    // A forced refresh keeps the cached chips visible during the request. Without a cache, the row
    // shows skeleton chips instead.
    if (cachedCategories.isNotEmpty()) {
        categories.value = cachedCategories
        isLoadingCategories.value = false
    } else {
        isLoadingCategories.value = true
        categories.value = emptyList()
    }
    // An empty or failed fetch never reaches loadFocusData, so in those cases all three focus
    // sections stay in the loading state.
    isLoadingHot.value = true
    isLoadingFree.value = true
    isLoadingLatest.value = true
    // The tab is captured before launching, so the result is stored for the tab that asked even if
    // the user switches while the request runs.
    val tab = selectedTab.intValue
    scope.launch {
        try {
            val fetchedCategories = if (tab == 1) {
                videosManager.getVipCategories(token, forceRefresh = forceRefresh)
            } else {
                videosManager.getSvipCategories(token, forceRefresh = forceRefresh)
            }
            if (fetchedCategories.isNotEmpty()) {
                // The cache is written before the tab check, so a result for a tab the user has
                // already left is kept and shown at once on return.
                if (tab == 1) {
                    vipCategoriesCache.value = fetchedCategories
                } else {
                    svipCategoriesCache.value = fetchedCategories
                }
                // A result for a tab that is no longer selected must not replace the visible chips
                // or reset the selection.
                if (tab != selectedTab.intValue) return@launch
                categories.value = fetchedCategories
                selectedCategoryId.intValue = 0
                isLoadingCategories.value = false
                loadFocusData(
                    hotVideosCache, scope, freeVideosCache, selectedCategoryId, selectedTab, shouldRandomHot,
                    isLoadingHot, videosManager, token, shouldRandomFree, isLoadingFree, isLoadingLatest, latestVideos
                )
            } else {
                // An empty list is not cached, so the next switch to this tab fetches again.
                isLoadingCategories.value = false
            }
        } catch (e: Exception) {
            // A failure leaves the chips as they were, either the previous cache or an empty row.
            isLoadingCategories.value = false
        }
    }
}

// 刷新 free 数据（强制重新获取）
internal fun refreshFreeVideos(
    scope: CoroutineScope,
    selectedCategoryId: MutableIntState,
    selectedTab: MutableIntState,
    isLoadingFree: MutableState<Boolean>,
    videosManager: VideosManager,
    token: String,
    freeVideosCache: SnapshotStateMap<Int, List<Video>>
) {
    // Same guard as refreshHotVideos: only on the focus page.
    if (selectedCategoryId.intValue != 0) return
    // The tab is captured up front, so the response is stored under the tab that asked, even after
    // a switch.
    val tab = selectedTab.intValue
    val isVip = tab == 1
    // isLoadingFree is one flag for both tabs, so after a switch the other tab's free section also
    // shows as loading until this request ends.
    isLoadingFree.value = true
    scope.launch {
        try {
            // On failure the cached list for this tab stays unchanged and only the loading flag is
            // cleared.
            freeVideosCache[tab] = videosManager.getFocusData(token, isVip, "free", true)
            isLoadingFree.value = false
        } catch (e: Exception) {
            isLoadingFree.value = false
        }
    }
}

// Number of the latest category page request; older responses are ignored.
private var categoryVideosRequest = 0

/**
 * Loads one page of a category's videos; the page replaces the list, and page, hasMore and total
 * are written only on success.
 */
internal fun loadCategoryVideos(
    scope: CoroutineScope,
    isLoadingCategoryVideos: MutableState<Boolean>,
    videosManager: VideosManager,
    token: String,
    selectedTab: MutableIntState,
    categoryVideos: MutableState<List<Video>>,
    currentPage: MutableIntState,
    hasMore: MutableState<Boolean>,
    videoTotal: MutableIntState,
    categoryId: Int,
    page: Int,
    forceRefresh: Boolean = false
) {
    // Set before launching; CategoryContent turns this into a loading grid only while the list is
    // empty.
    isLoadingCategoryVideos.value = true
    // The counter is a top-level variable, shared by every call in the process. Example: a page 2
    // request gets 5 and a page 3 request gets 6; if page 2 answers last, 5 != 6 and its result is
    // dropped.
    val request = ++categoryVideosRequest
    scope.launch {
        try {
            val (videos, more, total) = videosManager.getCategoryVideos(
                token = token,
                isVip = selectedTab.intValue == 1,
                categoryId = categoryId,
                page = page,
                forceRefresh = forceRefresh
            )
            // The check comes after the suspending call, because another request may have started
            // while this one was waiting.
            if (request != categoryVideosRequest) return@launch
            categoryVideos.value = videos
            currentPage.intValue = page
            hasMore.value = more
            // For example, with a count of 120 shown, a response with total 0 leaves it at 120.
            if (total > 0) videoTotal.intValue = total
            isLoadingCategoryVideos.value = false
        } catch (e: Exception) {
            // The page number, list, hasMore and total keep their old values, so the pager still
            // shows the last loaded page.
            isLoadingCategoryVideos.value = false
        }
    }
}

/**
 * The pager's page change for the selected category.
 */
internal fun loadMoreCategoryVideos(
    categoryId: Int,
    scope: CoroutineScope,
    isLoadingCategoryVideos: MutableState<Boolean>,
    videosManager: VideosManager,
    token: String,
    selectedTab: MutableIntState,
    categoryVideos: MutableState<List<Video>>,
    currentPage: MutableIntState,
    hasMore: MutableState<Boolean>,
    videoTotal: MutableIntState,
    page: Int
) {
    // Forwards the call with forceRefresh left at false. At the call site, categoryId is the
    // selected id read when the page changes.
    loadCategoryVideos(
        scope, isLoadingCategoryVideos, videosManager, token, selectedTab, categoryVideos,
        currentPage, hasMore, videoTotal, categoryId, page
    )
}
