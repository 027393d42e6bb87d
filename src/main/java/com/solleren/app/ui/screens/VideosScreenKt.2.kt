package com.solleren.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.solleren.app.data.manager.TokenManager
import com.solleren.app.data.manager.VideosManager
import com.solleren.app.data.model.Category
import com.solleren.app.data.model.Video
import kotlinx.coroutines.launch

@Composable
fun VideosScreen(
    onVideoClick: (Video) -> Unit,
    isDarkMode: Boolean = false,
    items: List<Video> = emptyList(),
    currentIndex: Int = 0
) {
    val context = LocalContext.current
    val manager = remember { VideosManager(context) }
    val scope = rememberCoroutineScope()
    // Read on every recomposition rather than remembered, so each recomposition picks up the
    // latest stored token.
    val token = TokenManager(context).getToken()

    // While this is non-zero, refreshFreeVideos does nothing.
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
    val svipCategoriesState = remember { mutableStateOf<List<Category>>(emptyList()) }
    val vipCategoriesState = remember { mutableStateOf<List<Category>>(emptyList()) }
    // Keyed by selectedTab, so each tab keeps its own hot and free lists.
    val hotVideosCache = remember { mutableStateMapOf<Int, List<Video>>() }
    val freeVideosCache = remember { mutableStateMapOf<Int, List<Video>>() }

    var latestVideos by remember { mutableStateOf<List<Video>>(emptyList()) }

    fun refreshFreeVideos() {
        // Skips the whole refresh, so isLoadingFree is not set.
        if (refreshStatus != 0) return
        val isVip = selectedTab == 1
        isLoadingFree = true
        scope.launch {
            try {
                val freeVideos = manager.getFocusData(token = token, isVip = isVip, category = "free", forceRefresh = true)
                freeVideosCache[selectedTab] = freeVideos
                isLoadingFree = false
            } catch (e: Exception) {
                isLoadingFree = false
            }
        }
    }

    fun loadCategories(forceRefresh: Boolean = false) {
        // Tab 1 uses the vip categories; every other tab uses the svip ones.
        val cachedCategories = if (selectedTab == 1) vipCategoriesState.value else svipCategoriesState.value

        // Without forceRefresh, a non-empty cache is reused and no category fetch is made.
        if (!forceRefresh) {
            if (cachedCategories.isNotEmpty()) {
                categories = cachedCategories
                isLoadingCategories = false
                loadFocusData()
                return
            }
        }

        // On a forced refresh, cached categories stay visible during the fetch; the loading state
        // shows only when there is nothing cached.
        if (cachedCategories.isNotEmpty()) {
            categories = cachedCategories
            isLoadingCategories = false
        } else {
            isLoadingCategories = true
            categories = emptyList()
        }
        // These stay true until loadFocusData runs after the categories are available.
        isLoadingHot = true
        isLoadingFree = true
        isLoadingLatest = true

        scope.launch {
            try {
                val fetchedCategories = if (selectedTab == 1) {
                    manager.getVipCategories(token, forceRefresh = forceRefresh)
                } else {
                    manager.getSvipCategories(token, forceRefresh = forceRefresh)
                }
                // An empty result keeps the current categories, cache and selectedCategoryId.
                if (fetchedCategories.isNotEmpty()) {
                    if (selectedTab == 1) {
                        vipCategoriesState.value = fetchedCategories
                    } else {
                        svipCategoriesState.value = fetchedCategories
                    }
                    categories = fetchedCategories
                    // New categories reset the selection to 0.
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

    fun loadCategoryVideos(categoryId: Int, page: Int, forceRefresh: Boolean = false) {
        isLoadingCategoryVideos = true
        scope.launch {
            try {
                val isVip = selectedTab == 1
                val (videos, more, total) = manager.getCategoryVideos(
                    token = token,
                    isVip = isVip,
                    category = categoryId,
                    page = page,
                    forceRefresh = forceRefresh
                )

                // Replaces the list rather than appending, so only one page is held at a time.
                categoryVideos = videos
                // Set only on success, so a failed load keeps the previous page number and videos.
                currentPage = page
                hasMore = more
                // A total of 0 keeps the earlier total.
                if (total > 0) videoTotal = total

                isLoadingCategoryVideos = false
            } catch (e: Exception) {
                isLoadingCategoryVideos = false
            }
        }
    }

}
