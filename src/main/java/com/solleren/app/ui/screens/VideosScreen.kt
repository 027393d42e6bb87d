package com.solleren.app.ui.screens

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
import com.solleren.app.data.api.MarqueeService
import com.solleren.app.data.manager.MembershipManager
import com.solleren.app.data.manager.VideosManager
import com.solleren.app.data.model.Category
import com.solleren.app.data.model.Video
import com.solleren.app.ui.theme.LocalIsDarkTheme

/**
 * Tab 1 is VIP and 2 is SVIP, and category 0 is the focus page. Tab, category and page are
 * reported back through the callbacks so the caller can restore them on return.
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
    // The synchronous read shows the locally cached partition names on the first frame, before the
    // API answers.
    var vipName by remember { mutableStateOf(membershipManager.getVipNameSync()) }
    var svipName by remember { mutableStateOf(membershipManager.getSvipNameSync()) }

    // 从API异步更新分区名称
    LaunchedEffect(Unit) {
        // If either request throws, both names keep their cached values.
        try {
            val apiVipName = membershipManager.getVipName()
            val apiSvipName = membershipManager.getSvipName()
            // The state is only written when the API value differs from the one shown.
            if (apiVipName != vipName) vipName = apiVipName
            if (apiSvipName != svipName) svipName = apiSvipName
        } catch (e: Exception) {
            // 忽略异常，使用本地缓存
        }
    }

    // 分类列表缓存（按 VIP / SVIP 分开）
    val vipCategoriesCache = remember { mutableStateOf<List<Category>>(emptyList()) }
    val svipCategoriesCache = remember { mutableStateOf<List<Category>>(emptyList()) }

    // 使用传入的初始值
    val selectedTab = rememberSaveable { mutableIntStateOf(initialSelectedTab) }
    val selectedCategoryId = rememberSaveable { mutableIntStateOf(initialSelectedCategoryId) } // 0=聚焦, 其他=分类ID

    // 分类列表状态
    val categories = remember { mutableStateOf<List<Category>>(emptyList()) }
    val isLoadingCategories = remember { mutableStateOf(false) }

    // 按 tab 缓存热门推荐和免费专区，切换时直接读
    val hotVideosCache = remember { mutableStateMapOf<Int, List<Video>>() }
    val freeVideosCache = remember { mutableStateMapOf<Int, List<Video>>() }
    val latestVideos = remember { mutableStateOf<List<Video>>(emptyList()) }
    val shouldRandomHot = remember { mutableStateOf(false) } // 热门推荐是否需要随机
    // The loading flags start true so the focus page shows its loading state until the first load
    // finishes.
    val isLoadingHot = remember { mutableStateOf(true) } // 热门推荐是否加载中
    val isLoadingFree = remember { mutableStateOf(true) } // 新人免费专区是否加载中
    val isLoadingLatest = remember { mutableStateOf(true) } // 最新影片是否加载中
    val shouldRandomFree = remember { mutableStateOf(false) } // 新人免费专区是否需要随机

    // 分类视频列表状态（二级页面）
    val isLoadingCategoryVideos = remember { mutableStateOf(false) }
    val categoryVideos = remember { mutableStateOf<List<Video>>(emptyList()) }
    val currentPage = rememberSaveable { mutableIntStateOf(initialCurrentPage) } // 使用初始页码
    val hasMore = remember { mutableStateOf(true) }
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
        val marqueeData = MarqueeService.load()
        marqueeHot = marqueeData.hotRecommend
        marqueeFree = marqueeData.freeZone
        marqueeLatest = marqueeData.latestUpdate
    }

    // Jobs launched in this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // 加载分类列表
    LaunchedEffect(Unit) {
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
        // Effects start in declaration order. On the first composition this runs before
        // isInitialized is set, so the initial values are not echoed back to the caller.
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
        // isInitialized is only remembered, not saved, so it starts false again after recreation.
        // The restored values are then not reported back either.
        isInitialized = true
    }

    // Tab 切换：有分类缓存时直接显示并加载聚焦数据，否则重新加载分类
    LaunchedEffect(selectedTab.intValue) {
        // On the first composition isInitialized is still false, so the initial load is left to
        // the loadCategories effect above. This branch only handles later tab switches.
        if (isInitialized) {
            // Any tab other than 1 reads the SVIP cache.
            val cachedCategories = if (selectedTab.intValue == 1) {
                vipCategoriesCache.value
            } else {
                svipCategoriesCache.value
            }
            if (cachedCategories.isNotEmpty()) {
                categories.value = cachedCategories
                // Every tab switch returns to the focus page. Once initialized, this also triggers
                // onCategoryChanged(0).
                selectedCategoryId.intValue = 0
                isLoadingCategories.value = false
                loadFocusData(
                    hotVideosCache, scope, freeVideosCache, selectedCategoryId, selectedTab,
                    shouldRandomHot, isLoadingHot, videosManager, token, shouldRandomFree,
                    isLoadingFree, isLoadingLatest, latestVideos
                )
            } else {
                // The old tab's categories are cleared so they are not shown under the new tab
                // while loading.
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

    Scaffold(
        topBar = {
            TopAppBar(
                title = { VideosTopBarTitle(selectedTab, isDark) },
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
                isLoadingCategories = isLoadingCategories.value,
                isDark = isDark,
                onCategoryClick = { categoryId -> selectedCategoryId.intValue = categoryId }
            )
            // 根据分类选择显示不同的内容（这些区域可以滚动）
            if (selectedCategoryId.intValue == 0) {
                // 聚焦页面 - 可以滚动
                FocusContent(
                    tab = selectedTab.intValue,
                    hot = hotVideosCache[selectedTab.intValue].orEmpty(),
                    free = freeVideosCache[selectedTab.intValue].orEmpty(),
                    latest = latestVideos.value,
                    loadingHot = isLoadingHot.value,
                    loadingFree = isLoadingFree.value,
                    loadingLatest = isLoadingLatest.value,
                    isDark = isDark,
                    marqueeHot = marqueeHot,
                    marqueeFree = marqueeFree,
                    marqueeLatest = marqueeLatest,
                    refreshHot = {
                        refreshHotVideos(
                            scope, selectedCategoryId, selectedTab, isLoadingHot,
                            videosManager, token, hotVideosCache
                        )
                    },
                    refreshFree = {
                        refreshFreeVideos(
                            scope, selectedCategoryId, selectedTab, isLoadingFree,
                            videosManager, token, freeVideosCache
                        )
                    },
                    switchTab = {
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
                    loading = isLoadingCategoryVideos.value && categoryVideos.value.isEmpty(),
                    page = currentPage.intValue,
                    hasMore = hasMore.value,
                    total = videoTotal.intValue,
                    onVideoClick = onVideoClick,
                    loadMore = {
                        loadMoreCategoryVideos(
                            selectedCategoryId.intValue, scope,
                            isLoadingCategoryVideos,
                            videosManager, token,
                            selectedTab,
                            categoryVideos,
                            currentPage,
                            hasMore,
                            videoTotal
                        )
                    },
                    vipName = vipName,
                    svipName = svipName
                )
            }
        }
    }
}
