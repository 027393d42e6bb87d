/*
 * Loads and shows the focus page of the video screen. The hot, free and latest lists are fetched
 * through VideosManager.getFocusData for the selected tab: hot and free go into maps keyed by tab
 * index, and latest goes into a single list. Each fetch runs in its own coroutine and raises and
 * clears its own loading flag, so the three finish independently. VideosScreen keeps that state in
 * remembered values, fetches the per-tab category list first and then the focus data. FocusContent
 * draws the three sections inside a pull-to-refresh lazy column.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.solleren.app.data.manager.VideosManager
import com.solleren.app.data.model.Category
import com.solleren.app.data.model.Video
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.solleren.app.data.manager.TokenManager

/**
 * These accessors only read or write a state holder's value, so the loaders can take the holders
 * as parameters and change the caller's state.
 */
private fun readLoadingHot(state: MutableState<Boolean>): Boolean = state.value

private fun setLoadingHot(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readLoadingFree(state: MutableState<Boolean>): Boolean = state.value

private fun setLoadingFree(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readLoadingLatest(state: MutableState<Boolean>): Boolean = state.value

private fun setLoadingLatest(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readShouldRandomHot(state: MutableState<Boolean>): Boolean = state.value

private fun setShouldRandomHot(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readShouldRandomFree(state: MutableState<Boolean>): Boolean = state.value

private fun setShouldRandomFree(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getVideosState49(state: MutableState<List<Video>>): List<Video> = state.value

private fun getFlagState52(state: MutableState<Boolean>): Boolean = state.value

private fun setFlagState53(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getIntState55(state: MutableIntState): Int = state.intValue

private fun getFlagState58(state: MutableState<Boolean>): Boolean = state.value

internal fun setFlagState59(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getIntState61(state: MutableIntState): Int = state.intValue

private fun getStringState3(state: MutableState<String>): String = state.value

private fun getStringState6(state: MutableState<String>): String = state.value

internal fun readSelectedTab(state: MutableIntState): Int = state.intValue

internal fun readSelectedCategoryId(state: MutableIntState): Int = state.intValue

private fun getCategoriesState17(state: MutableState<List<Category>>): List<Category> = state.value

private fun getFlagState20(state: MutableState<Boolean>): Boolean = state.value

private fun setFlagState21(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getFlagState23(state: MutableState<Boolean>): Boolean = state.value

private fun setFlagState24(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readLatestVideos(state: MutableState<List<Video>>): List<Video> = state.value

private fun getStringState65(state: MutableState<String>): String = state.value

private fun getStringState68(state: MutableState<String>): String = state.value

private fun getStringState71(state: MutableState<String>): String = state.value

internal fun loadFocusData(
    hotVideosCache: SnapshotStateMap<Int, List<Video>>,
    scope: CoroutineScope,
    freeVideosCache: SnapshotStateMap<Int, List<Video>>,
    selectedCategoryId: MutableIntState,
    selectedTab: MutableIntState,
    shouldRandomHot: MutableState<Boolean>,
    isLoadingHot: MutableState<Boolean>,
    manager: VideosManager,
    token: String,
    shouldRandomFree: MutableState<Boolean>,
    isLoadingFree: MutableState<Boolean>,
    isLoadingLatest: MutableState<Boolean>,
    latestVideos: MutableState<List<Video>>,
    forceRefresh: Boolean = false
) {
    // Runs only on the focus page (category 0). For any other selectedCategoryId the call returns at
    // once: nothing is fetched and no loading flag changes.
    if (readSelectedCategoryId(selectedCategoryId) != 0) return

    // Tab 1 is the VIP tab and any other tab is not. The tab is captured now, so results that
    // arrive later are stored under the tab that was active when the call was made.
    val isVip = readSelectedTab(selectedTab) == 1
    val tab = readSelectedTab(selectedTab)

    // 处理 hot 数据
    val skipHotLoad = !forceRefresh && !readShouldRandomHot(shouldRandomHot) &&
        hotVideosCache.containsKey(readSelectedTab(selectedTab))
    // The hot fetch is skipped only when there is no forced refresh, no pending random request and
    // a cached entry already exists for this tab. For example, with tab 1 cached and both flags
    // false, nothing is launched and isLoadingHot becomes false.
    if (!skipHotLoad) {
        setLoadingHot(isLoadingHot, true)
        scope.launch {
            try {
                // 当 forceRefresh 为 true 或 shouldRandomHot 为 true 时，使用 refresh 参数
                val shouldRefresh = forceRefresh || readShouldRandomHot(shouldRandomHot)
                // The fourth argument asks the manager for refreshed data when either the forced
                // refresh or the random flag is set.
                val hotVideos = manager.getFocusData(token, isVip, "hot", shouldRefresh)
                // This is written under the captured tab, so a response that arrives after a tab
                // switch still fills the old tab's entry and does not touch the new tab's list.
                hotVideosCache[tab] = hotVideos
                setLoadingHot(isLoadingHot, false)

                // The random flag is cleared only after a successful fetch. A failure leaves it
                // set, so the next call fetches again with refresh requested.
                setShouldRandomHot(shouldRandomHot, false)
            } catch (e: Exception) {
                // A failed fetch leaves the existing cache entry unchanged and only stops the
                // spinner.
                setLoadingHot(isLoadingHot, false)
            }
        }
    } else {
        // On a cache hit, the flag is still written as false, so a spinner raised before this call
        // is cleared.
        setLoadingHot(isLoadingHot, false)
    }

    // 处理 free 数据（不需要特殊处理，使用正常逻辑）
    val skipFreeLoad = !forceRefresh && !readShouldRandomFree(shouldRandomFree) &&
        freeVideosCache.containsKey(readSelectedTab(selectedTab))
    // The same skip rule as for hot applies here, using the free cache and the shouldRandomFree
    // flag.
    if (!skipFreeLoad) {
        setLoadingFree(isLoadingFree, true)
        scope.launch {
            try {
                // 当 forceRefresh 为 true 或 shouldRandomFree 为 true 时，使用 refresh 参数
                val shouldRefresh = forceRefresh || readShouldRandomFree(shouldRandomFree)
                val freeVideos = manager.getFocusData(token, isVip, "free", shouldRefresh)
                freeVideosCache[tab] = freeVideos
                setLoadingFree(isLoadingFree, false)

                // Cleared only on success, as for the hot flag.
                setShouldRandomFree(shouldRandomFree, false)
            } catch (e: Exception) {
                setLoadingFree(isLoadingFree, false)
            }
        }
    } else {
        setLoadingFree(isLoadingFree, false)
    }

    // 总是加载 latest 数据
    setLoadingLatest(isLoadingLatest, true)
    // Latest has no per-tab cache, so it is requested on every call. forceRefresh is passed
    // through directly.
    scope.launch {
        try {
            val latest = manager.getFocusData(token, isVip, "latest", forceRefresh)
            // Unlike hot and free, the latest result is applied only if the user is still on the
            // tab that started the request; otherwise it is dropped.
            if (tab == readSelectedTab(selectedTab)) setLatestVideos(latestVideos, latest)
            setLoadingLatest(isLoadingLatest, false)
        } catch (e: Exception) {
            setLoadingLatest(isLoadingLatest, false)
        }
    }
}

// 刷新 hot 数据（强制重新获取）
internal fun refreshHotVideos(
    scope: CoroutineScope,
    selectedCategoryId: MutableIntState,
    selectedTab: MutableIntState,
    isLoadingHot: MutableState<Boolean>,
    manager: VideosManager,
    token: String,
    hotVideosCache: SnapshotStateMap<Int, List<Video>>
) {
    // Like loadFocusData, runs only on the focus page (category 0).
    if (readSelectedCategoryId(selectedCategoryId) != 0) return
    // The tab is captured before launching, so the refreshed list lands under the tab that was
    // current when the refresh began.
    val tab = readSelectedTab(selectedTab)

    val isVip = readSelectedTab(selectedTab) == 1

    // This always forces a refresh and bypasses the cache check. It does not read or clear
    // shouldRandomHot.
    setLoadingHot(isLoadingHot, true)
    scope.launch {
        try {
            val hotVideos = manager.getFocusData(token, isVip, "hot", true)
            hotVideosCache[tab] = hotVideos
            setLoadingHot(isLoadingHot, false)
        } catch (e: Exception) {
            setLoadingHot(isLoadingHot, false)
        }
    }
}

/**
 * Draws a placeholder pill for one category button while categories load. The index picks one of
 * six bar widths, so neighbouring skeletons look uneven.
 */
@Composable
internal fun CategoryButtonSkeleton(isDark: Boolean, index: Int = 0) {
    // 分类按钮骨架屏 - 不同宽度模拟真实按钮
    val widths = remember { listOf(48, 64, 56, 72, 48, 60) }
    // The index wraps around the list. For example, index 7 gives 7 % 6 = 1, which is a 64 dp bar.
    val width = widths[index % widths.size]
    // The outer pill and the inner bar use two close greys, one pair for dark mode and one for
    // light mode, so the bar stands out slightly from the pill.
    val bgColor = if (isDark) Color(0xFF1A1A1A) else Color(0xFFF0F0F0)
    val shimmerColor = if (isDark) Color(0xFF2A2A2A) else Color(0xFFE0E0E0)
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(bgColor)
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        // The inner bar sets the button's width. Its height of 16 dp plus 6 dp of vertical padding
        // on each side makes the pill 28 dp tall.
        Box(
            modifier = Modifier
                .width(width.dp)
                .height(16.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(shimmerColor)
        )
    }
}

/**
 * Stateless renderer for the focus page. All lists, loading flags and marquee strings come from
 * the caller, and every refresh or click goes back out through the callbacks.
 */
@Composable
internal fun FocusContent(
    selectedTab: Int,
    hotVideos: List<Video>,
    freeVideos: List<Video>,
    latestVideos: List<Video>,
    isLoadingHot: Boolean,
    isLoadingFree: Boolean,
    isLoadingLatest: Boolean,
    isDark: Boolean,
    marqueeHot: String,
    marqueeFree: String,
    marqueeLatest: String,
    onRefreshHot: () -> Unit,
    onRefreshFree: () -> Unit,
    onRefreshAll: () -> Unit,
    onVideoClick: (Int) -> Unit,
    vipName: String = "VIP",
    svipName: String = "SVIP"
) {
    // Tab 1 is shown with VIP styling; every other tab is not.
    val isVip = selectedTab == 1
    // The pull indicator counts as refreshing only while all three sections are loading. As soon
    // as hot finishes, for example, it stops, even though free and latest may still be loading.
    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing = isLoadingHot && isLoadingFree && isLoadingLatest)

    // A full pull calls onRefreshAll. The per-section refresh callbacks are passed down
    // separately, into the list items.
    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = onRefreshAll,
        indicator = { state, trigger -> SwipeRefreshIndicator(
            state = state,
            refreshTriggerDistance = trigger
        ) },
        content = {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp)
            ) {
                // Every argument is positional. Swapping two of the same type, such as two marquee
                // Strings or two loading Booleans, still compiles and silently shows the wrong
                // data.
                focusContentLazyItems(marqueeHot, hotVideos, isVip, isLoadingHot, isDark, onRefreshHot, onVideoClick, vipName, svipName, marqueeFree, freeVideos, isLoadingFree, onRefreshFree, marqueeLatest, latestVideos, isLoadingLatest)
            } // end LazyColumn
        } // end content
    ) // end SwipeRefresh
}

/**
 * Holds the video screen's state in remembered values and defines local loaders that fill it.
 * Categories are kept per tab, focus lists per tab index, and category videos one page at a time.
 */
@Composable
fun VideosScreen(
    onVideoClick: (Video) -> Unit,
    isDarkMode: Boolean = false,
    items: List<Video> = emptyList(),
    currentIndex: Int = 0
) {
    val context = LocalContext.current
    val manager = remember { VideosManager.getInstance(context) }
    val scope = rememberCoroutineScope()
    // The token is read again on each recomposition. A missing token falls back to an empty
    // string, which is then passed to every request.
    val token = TokenManager(context).getToken() ?: ""

    // refreshFreeVideos runs only while this value is 0.
    var refreshStatus by remember { mutableIntStateOf(0) }
    var selectedTab by remember { mutableIntStateOf(0) }
    var selectedCategoryId by remember { mutableIntStateOf(0) }
    var shouldRandomHot by remember { mutableStateOf(false) }
    var shouldRandomFree by remember { mutableStateOf(false) }
    
    var isLoadingCategories by remember { mutableStateOf(false) }
    var isLoadingHot by remember { mutableStateOf(false) }
    var isLoadingFree by remember { mutableStateOf(false) }
    var isLoadingLatest by remember { mutableStateOf(false) }
    var isLoadingCategoryVideos by remember { mutableStateOf(false) }

    var categories by remember { mutableStateOf<List<Category>>(emptyList()) }
    var categoryVideos by remember { mutableStateOf<List<Video>>(emptyList()) }
    var currentPage by remember { mutableIntStateOf(1) }
    var hasMore by remember { mutableStateOf(true) }
    var videoTotal by remember { mutableIntStateOf(0) }
    // Category lists are cached per tab: tab 1 uses the VIP holder and every other tab uses the
    // SVIP holder.
    val svipCategoriesState = remember { mutableStateOf<List<Category>>(emptyList()) }
    val vipCategoriesState = remember { mutableStateOf<List<Category>>(emptyList()) }
    // Both caches are keyed by the selected tab index, so switching back to a tab can reuse its
    // lists.
    val hotVideosCache = remember { mutableStateMapOf<Int, List<Video>>() }
    val freeVideosCache = remember { mutableStateMapOf<Int, List<Video>>() }

    var latestVideos by remember { mutableStateOf<List<Video>>(emptyList()) }

    // Loads hot, free and latest for the current tab into the caches; a pending random flag asks
    // for fresh data.
    fun loadFocusData() {
        // Unlike the top-level loadFocusData, this version has no cache check. It fetches all
        // three lists every time and passes the pending random flags as the refresh argument.
        val isVip = selectedTab == 1
        val tab = selectedTab
        isLoadingHot = true
        isLoadingFree = true
        isLoadingLatest = true
        scope.launch {
            try {
                // The random flag is reset only after a successful fetch.
                hotVideosCache[tab] = manager.getFocusData(token, isVip, "hot", shouldRandomHot)
                shouldRandomHot = false
            } catch (e: Exception) {
            }
            // This sits outside the try block, so the spinner is cleared whether the fetch
            // succeeded or threw.
            isLoadingHot = false
        }
        scope.launch {
            try {
                freeVideosCache[tab] = manager.getFocusData(token, isVip, "free", shouldRandomFree)
                shouldRandomFree = false
            } catch (e: Exception) {
            }
            isLoadingFree = false
        }
        scope.launch {
            try {
                // Latest is called without a refresh argument and is assigned without checking the
                // tab, so a late response can overwrite the list shown for a newer tab.
                latestVideos = manager.getFocusData(token, isVip, "latest")
            } catch (e: Exception) {
            }
            isLoadingLatest = false
        }
    }

    fun refreshFreeVideos() {
        if (refreshStatus != 0) return
        val isVip = selectedTab == 1
        val tab = selectedTab
        isLoadingFree = true
        scope.launch {
            try {
                // Always forces a fresh fetch, then stores the result under the tab captured when
                // the call started.
                val freeVideos = manager.getFocusData(token = token, isVip = isVip, type = "free", forceRefresh = true)
                freeVideosCache[tab] = freeVideos
                isLoadingFree = false
            } catch (e: Exception) {
                isLoadingFree = false
            }
        }
    }

    fun loadCategories(forceRefresh: Boolean = false) {
        // The cached list is chosen by tab: tab 1 uses the VIP cache and every other tab uses the
        // SVIP cache.
        val cachedCategories = if (selectedTab == 1) vipCategoriesState.value else svipCategoriesState.value

        // Without a forced refresh, a non-empty cache is reused with no network call, and the
        // focus data is loaded straight away.
        if (!forceRefresh) {
            if (cachedCategories.isNotEmpty()) {
                categories = cachedCategories
                isLoadingCategories = false
                loadFocusData()
                return
            }
        }

        // On a forced refresh, cached categories stay visible while the new ones are fetched. With
        // no cache, the list is emptied and the category spinner is shown.
        if (cachedCategories.isNotEmpty()) {
            categories = cachedCategories
            isLoadingCategories = false
        } else {
            isLoadingCategories = true
            categories = emptyList()
        }
        // All three focus spinners go up before the categories arrive. loadFocusData raises them
        // again once the categories succeed.
        isLoadingHot = true
        isLoadingFree = true
        isLoadingLatest = true

        // The tab is captured so the fetched list is stored in the cache for the tab that
        // requested it.
        val tab = selectedTab
        scope.launch {
            try {
                val fetchedCategories = if (tab == 1) {
                    manager.getVipCategories(token, forceRefresh = forceRefresh)
                } else {
                    manager.getSvipCategories(token, forceRefresh = forceRefresh)
                }
                // Only a non-empty result replaces the cache, resets the selection to the focus
                // page (category 0) and starts the focus load. An empty result leaves the earlier
                // categories in place.
                if (fetchedCategories.isNotEmpty()) {
                    if (tab == 1) {
                        vipCategoriesState.value = fetchedCategories
                    } else {
                        svipCategoriesState.value = fetchedCategories
                    }
                    categories = fetchedCategories
                    selectedCategoryId = 0
                    isLoadingCategories = false
                    loadFocusData()
                } else {
                    isLoadingCategories = false
                }
            } catch (e: Exception) {
                isLoadingCategories = false
            }
        }
    }

    // Each call replaces categoryVideos with the requested page rather than appending to it.
    // currentPage and hasMore describe that page.
    fun loadCategoryVideos(categoryId: Int, page: Int, forceRefresh: Boolean = false) {
        isLoadingCategoryVideos = true
        scope.launch {
            try {
                // The VIP choice is read when the coroutine runs, not when the call is made.
                val isVip = selectedTab == 1
                val (videos, more, total) = manager.getCategoryVideos(
                    token = token,
                    isVip = isVip,
                    categoryId = categoryId,
                    page = page,
                    forceRefresh = forceRefresh
                )

                categoryVideos = videos
                currentPage = page
                hasMore = more
                // The total is updated only when positive, so a later response reporting 0 keeps
                // the previously known count.
                if (total > 0) videoTotal = total

                isLoadingCategoryVideos = false
            } catch (e: Exception) {
                isLoadingCategoryVideos = false
            }
        }
    }

}

/**
 * The focus page's three sections (hot, free, latest) as items of the lazy list.
 */
internal fun LazyListScope.focusContentLazyItems(
    marqueeHot: String,
    hotVideos: List<Video>,
    isVip: Boolean,
    isLoadingHot: Boolean,
    isDark: Boolean,
    onRefreshHot: () -> Unit,
    onVideoClick: (Int) -> Unit,
    vipName: String,
    svipName: String,
    marqueeFree: String,
    freeVideos: List<Video>,
    isLoadingFree: Boolean,
    onRefreshFree: () -> Unit,
    marqueeLatest: String,
    latestVideos: List<Video>,
    isLoadingLatest: Boolean
) {
    // Delegates to FocusContentItems and invokes its result with this list scope, so the section
    // items are added to the caller's LazyColumn.
    FocusContentItems(
        marqueeHot, hotVideos, isVip, isLoadingHot, isDark, onRefreshHot, onVideoClick, vipName, svipName,
        marqueeFree, freeVideos, isLoadingFree, onRefreshFree, marqueeLatest, latestVideos, isLoadingLatest
    ).invoke(this)
}
