/*
 * Renders the VIP destination of the navigation host by reading each host-held state during
 * composition and passing the values to VipScreen with its own top bar hidden. Because the states
 * are read here, a change to any of them recomposes this body. Categories that VipScreen loads are
 * written back through VipCategoriesUpdater and come back as cachedCategories on the next
 * composition. A login request flips showAuthDialogState to true.
 */
package com.solleren.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.solleren.app.data.Category

internal class MainScreenVipContent(
    private val items: List<NavigationItem>,
    private val showAuthDialogState: MutableState<Boolean>,
    private val vipCategoriesState: MutableState<List<Category>>,
    private val topBarSearchTextState: MutableState<String>,
    private val topBarSearchTriggerState: MutableState<Int>,
    private val selectedCategoryIdState: MutableState<Int>,
    private val marqueeHotRecommendState: MutableState<String>,
    private val marqueeFreeZoneState: MutableState<String>,
    private val marqueeLatestUpdateState: MutableState<String>,
    private val isLoggedInState: androidx.compose.runtime.State<Boolean>,
    private val navController: androidx.navigation.NavHostController
) : @Composable (androidx.compose.animation.AnimatedContentScope, androidx.navigation.NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: androidx.compose.animation.AnimatedContentScope,
        backStackEntry: androidx.navigation.NavBackStackEntry
    ) {
        // The argument is read as a string and parsed, so a missing key or a value such as "abc"
        // gives 0, while "12" gives 12.
        val categoryId = backStackEntry.arguments?.getString("categoryId")?.toIntOrNull() ?: 0
        val topBarSearchText = topBarSearchTextState.value
        val topBarSearchTrigger = topBarSearchTriggerState.value
        val selectedCategoryId = selectedCategoryIdState.value
        // Uses the label of the navigation item whose route is "vip", or "VIP" when no item
        // matches.
        val vipTitle = items.find { it.route == "vip" }?.label ?: "VIP"
        val hotRecommend = marqueeHotRecommendState.value
        val freeZone = marqueeFreeZoneState.value
        val latestUpdate = marqueeLatestUpdateState.value
        val isLoggedIn = isLoggedInState.value
        val vipCategories = vipCategoriesState.value
        // Both callbacks are wrapped in remember keyed on their state objects, so the same
        // callback instance is reused across recompositions until the state object itself changes.
        com.solleren.app.ui.vip.VipScreen(
            searchText = topBarSearchText,
            searchTrigger = topBarSearchTrigger,
            onVideoClick = com.solleren.app.NavigateToPlay(navController),
            vipLabel = vipTitle,
            marqueeHotRecommend = hotRecommend,
            marqueeFreeZone = freeZone,
            marqueeLatestUpdate = latestUpdate,
            isLoggedIn = isLoggedIn,
            onRequireLogin = remember(showAuthDialogState) { com.solleren.app.ShowAuthDialogAction(showAuthDialogState) },
            initialCategoryId = categoryId,
            selectedCategoryId = selectedCategoryId,
            cachedCategories = vipCategories,
            onCategoriesLoaded = remember(vipCategoriesState) { com.solleren.app.VipCategoriesUpdater(vipCategoriesState) },
            hideTopBar = true
        )
    }
}
