/*
 * Renders the SVIP route from state the caller hoists and shares. invoke reads the value of each
 * MutableState and State it holds, which subscribes this content to all of them, so a change to
 * search text, trigger, selected category, marquee strings, login status or categories recomposes
 * it. The values then go straight to SvipScreen, with the screen title chosen from the navigation
 * items and the top bar hidden. Video clicks go through NavigateToPlay on the same controller.
 */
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

internal class SvipRouteContent(
    private val items: List<NavigationItem>,
    private val showAuthDialogState: MutableState<Boolean>,
    private val svipCategoriesState: MutableState<List<Category>>,
    private val topBarSearchTextState: MutableState<String>,
    private val topBarSearchTriggerState: MutableState<Int>,
    private val selectedCategoryIdState: MutableState<Int>,
    private val marqueeHotRecommendState: MutableState<String>,
    private val marqueeFreeZoneState: MutableState<String>,
    private val marqueeLatestUpdateState: MutableState<String>,
    private val isLoggedInState: State<Boolean>,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val topBarSearchText = topBarSearchTextState.value
        // The trigger is a separate Int state, so a change to it alone recomposes this content and
        // reaches the screen even when the search text is unchanged.
        val topBarSearchTrigger = topBarSearchTriggerState.value
        val selectedCategoryId = selectedCategoryIdState.value
        // Takes the label of the first item whose route is "svip". If no item matches, the title
        // falls back to "SVIP".
        val svipScreenTitle = items.find { it.route == "svip" }?.label ?: "SVIP"
        val svipHotRecommend = marqueeHotRecommendState.value
        val svipFreeZone = marqueeFreeZoneState.value
        val svipLatestUpdate = marqueeLatestUpdateState.value
        // Login status is a read-only State, so this content only observes it and cannot change
        // it.
        val isLoggedIn = isLoggedInState.value
        val svipCategories = svipCategoriesState.value
        // The auth and category callbacks are remembered per state, so they keep one instance
        // across recompositions. Categories the screen loads are written to svipCategoriesState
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
            onRequireLogin = remember(showAuthDialogState) { ShowAuthDialogAction(showAuthDialogState) },
            selectedCategoryId = selectedCategoryId,
            cachedCategories = svipCategories,
            onCategoriesLoaded = remember(svipCategoriesState) { SvipCategoriesUpdate(svipCategoriesState) },
            hideTopBar = true
        )
    }
}
