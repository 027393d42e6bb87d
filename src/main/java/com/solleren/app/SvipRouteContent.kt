package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.data.Category
import com.solleren.app.ui.svip.SvipScreen

/**
 * Route body for the SVIP tab. It holds the shared states by reference, so each recomposition
 * reads their current values.
 */
internal class SvipRouteContent(
    private val items: List<NavigationItem>,
    private val showAuthDialogDelegate: MutableState<Boolean>,
    private val svipCategoriesDelegate: MutableState<List<Category>>,
    private val topBarSearchTextDelegate: MutableState<String>,
    private val topBarSearchTriggerDelegate: MutableState<Int>,
    private val selectedCategoryIdDelegate: MutableState<Int>,
    private val marqueeHotRecommendDelegate: MutableState<String>,
    private val marqueeFreeZoneDelegate: MutableState<String>,
    private val marqueeLatestUpdateDelegate: MutableState<String>,
    private val isLoggedInDelegate: State<Boolean>,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, it: NavBackStackEntry) {
        // Reading each value here subscribes this route to those states, so any change recomposes
        // it.
        val topBarSearchText = topBarSearchTextDelegate.value
        val topBarSearchTrigger = topBarSearchTriggerDelegate.value
        val selectedCategoryId = selectedCategoryIdDelegate.value
        // Falls back to "SVIP" when no navigation item has the route "svip".
        val svipScreenTitle = items.find { it.route == "svip" }?.label ?: "SVIP"
        val svipHotRecommend = marqueeHotRecommendDelegate.value
        val svipFreeZone = marqueeFreeZoneDelegate.value
        val svipLatestUpdate = marqueeLatestUpdateDelegate.value
        val isLoggedIn = isLoggedInDelegate.value
        val svipCategories = svipCategoriesDelegate.value
        // The auth and category callbacks are remembered per delegate, so they keep one instance
        // across recompositions. Categories the screen loads are written to svipCategoriesDelegate
        // and come back as cachedCategories.
        SvipScreen(
            searchText = topBarSearchText,
            searchTrigger = topBarSearchTrigger,
            onVideoClick = NavigateToPlay(navController),
            svipLabel = svipScreenTitle,
            marqueeHotRecommend = svipHotRecommend,
            marqueeFreeZone = svipFreeZone,
            marqueeLatestUpdate = svipLatestUpdate,
            isLoggedIn = isLoggedIn,
            onRequireLogin = remember(showAuthDialogDelegate) { ShowAuthDialogAction(showAuthDialogDelegate) },
            selectedCategoryId = selectedCategoryId,
            cachedCategories = svipCategories,
            onCategoriesLoaded = remember(svipCategoriesDelegate) { SvipCategoriesUpdate(svipCategoriesDelegate) },
            hideTopBar = true
        )
    }
}
