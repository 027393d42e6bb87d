package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.data.Category
import com.solleren.app.ui.vip.VipScreen

/** VIP 页内容：含分类状态同步、VipScreen */
internal class VipRouteContent(
    private val navController: NavHostController,
    private val items: List<NavigationItem>,
    private val showAuthDialogDelegate: MutableState<Boolean>,
    private val vipCategoriesDelegate: MutableState<List<Category>>,
    private val topBarSearchTextDelegate: MutableState<String>,
    private val topBarSearchTriggerDelegate: MutableState<Int>,
    private val selectedCategoryIdDelegate: MutableState<Int>,
    private val marqueeHotRecommendDelegate: MutableState<String>,
    private val marqueeFreeZoneDelegate: MutableState<String>,
    private val marqueeLatestUpdateDelegate: MutableState<String>,
    private val isLoggedInDelegate: State<Boolean>
) {
    /**
     * Each delegate is read through `by` inside this composable, so a change to any of these
     * states recomposes VipScreen with the new value.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val topBarSearchText by topBarSearchTextDelegate
        val topBarSearchTrigger by topBarSearchTriggerDelegate
        val selectedCategoryId by selectedCategoryIdDelegate
        // The title falls back to "VIP" when no navigation item has the route "vip", for example
        // when items is empty.
        val vipTitle = items.find { it.route == "vip" }?.label ?: "VIP"
        val marqueeHotRecommend by marqueeHotRecommendDelegate
        val marqueeFreeZone by marqueeFreeZoneDelegate
        val marqueeLatestUpdate by marqueeLatestUpdateDelegate
        val isLoggedIn by isLoggedInDelegate
        val vipCategories by vipCategoriesDelegate
        // 登录弹窗与分类回写的回调按各自状态记住，避免重组时重建
        val onShowLoginDialog: () -> Unit = remember(showAuthDialogDelegate) {
            { showAuthDialogDelegate.value = true }
        }
        // The callback writes the loaded list into shared state, so the categories outlive this
        // screen leaving composition.
        val onCategoriesLoaded: (List<Category>) -> Unit = remember(vipCategoriesDelegate) {
            { categories -> vipCategoriesDelegate.value = categories }
        }
        // hideTopBar is always true here. A tapped video id goes into the route path, for
        // example 42 becomes "play/42".
        VipScreen(
            topBarSearchText,
            topBarSearchTrigger,
            { videoId: Int -> navController.navigate("play/$videoId") },
            vipTitle,
            marqueeHotRecommend,
            marqueeFreeZone,
            marqueeLatestUpdate,
            isLoggedIn,
            onShowLoginDialog,
            selectedCategoryId = selectedCategoryId,
            cachedCategories = vipCategories,
            onCategoriesLoaded = onCategoriesLoaded,
            hideTopBar = true
        )
    }
}
