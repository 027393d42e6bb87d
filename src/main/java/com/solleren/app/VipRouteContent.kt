/*
 * Renders the VIP screen from state the caller owns: search text and its trigger counter, the
 * selected category id, three marquee strings, login status and a cached category list. VipScreen
 * only reads these values. It writes back through two callbacks: one sets the login-dialog flag to
 * true, and the other stores loaded categories into the shared list. Because that list is passed
 * again as cachedCategories, categories loaded once are handed back on later compositions. Tapping
 * a video navigates to its play route, and the title comes from the navigation item whose route is
 * "vip".
 */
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
    private val showAuthDialogState: MutableState<Boolean>,
    private val vipCategoriesState: MutableState<List<Category>>,
    private val topBarSearchTextState: MutableState<String>,
    private val topBarSearchTriggerState: MutableState<Int>,
    private val selectedCategoryIdState: MutableState<Int>,
    private val marqueeHotRecommendState: MutableState<String>,
    private val marqueeFreeZoneState: MutableState<String>,
    private val marqueeLatestUpdateState: MutableState<String>,
    private val isLoggedInState: State<Boolean>
) {
    /**
     * Each state is read through `by` inside this composable, so a change to any of these
     * states recomposes VipScreen with the new value.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val topBarSearchText by topBarSearchTextState
        val topBarSearchTrigger by topBarSearchTriggerState
        val selectedCategoryId by selectedCategoryIdState
        // This takes the label of the first item whose route is "vip"; when no item has that
        // route, the title falls back to "VIP".
        val vipTitle = items.find { it.route == "vip" }?.label ?: "VIP"
        val marqueeHotRecommend by marqueeHotRecommendState
        val marqueeFreeZone by marqueeFreeZoneState
        val marqueeLatestUpdate by marqueeLatestUpdateState
        val isLoggedIn by isLoggedInState
        // The list read here is the same one onCategoriesLoaded writes to, so a write-back
        // recomposes VipScreen with the stored categories as cachedCategories.
        val vipCategories by vipCategoriesState
        // 登录弹窗与分类回写的回调按各自状态记住，避免重组时重建
        val onShowLoginDialog: () -> Unit = remember(showAuthDialogState) {
            { showAuthDialogState.value = true }
        }
        // The key is the state object, not its current list, so storing new categories does not
        // rebuild this lambda.
        val onCategoriesLoaded: (List<Category>) -> Unit = remember(vipCategoriesState) {
            { categories -> vipCategoriesState.value = categories }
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
