/*
 * Registers the "svip" destination with an optional string categoryId argument, parsed into an Int
 * that becomes the screen's initial category. SvipScreen receives the shared search, category,
 * marquee and login values. A video click navigates to "play/{vodId}", a login request sets
 * showAuthDialog to true, and loaded categories are stored back into svipCategories for reuse.
 */
package com.solleren.app

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

fun NavGraphBuilder.SvipRoute(
    items: List<NavigationItem>,
    showAuthDialog: androidx.compose.runtime.MutableState<Boolean>,
    svipCategories: androidx.compose.runtime.MutableState<List<com.solleren.app.data.Category>>,
    topBarSearchText: androidx.compose.runtime.MutableState<String>,
    topBarSearchTrigger: androidx.compose.runtime.MutableState<Int>,
    selectedCategoryId: androidx.compose.runtime.MutableState<Int>,
    marqueeHotRecommend: androidx.compose.runtime.MutableState<String>,
    marqueeFreeZone: androidx.compose.runtime.MutableState<String>,
    marqueeLatestUpdate: androidx.compose.runtime.MutableState<String>,
    isLoggedIn: androidx.compose.runtime.State<Boolean>,
    navController: NavHostController
) {

    // The argument is declared as a string and converted by hand, so a non-numeric value such as
    // "abc" falls back to category 0 instead of failing. A plain "svip" route also yields 0,
    // through the "0" default.
    composable(
        "svip?categoryId={categoryId}",
        arguments = listOf(navArgument("categoryId") { type = NavType.StringType; defaultValue = "0" })
    ) { navBackStackEntry ->
        val categoryId = navBackStackEntry.arguments?.getString("categoryId")?.toIntOrNull() ?: 0
        // Reading these values here subscribes this destination to recomposition whenever they
        // change.
        val currentSearchText = topBarSearchText.value
        val currentSearchTrigger = topBarSearchTrigger.value
        val currentCategoryId = selectedCategoryId.value
        // svipLabel falls back to "SVIP" when no navigation item has route "svip".
        com.solleren.app.ui.svip.SvipScreen(
            searchText = currentSearchText,
            searchTrigger = currentSearchTrigger,
            onVideoClick = { vodId -> navController.navigate("play/$vodId") },
            svipLabel = items.find { it.route == "svip" }?.label ?: "SVIP",
            marqueeHotRecommend = marqueeHotRecommend.value,
            marqueeFreeZone = marqueeFreeZone.value,
            marqueeLatestUpdate = marqueeLatestUpdate.value,
            isLoggedIn = isLoggedIn.value,
            onRequireLogin = { showAuthDialog.value = true },
            initialCategoryId = categoryId,
            selectedCategoryId = currentCategoryId,
            cachedCategories = svipCategories.value,
            onCategoriesLoaded = { categories -> svipCategories.value = categories },
            hideTopBar = true
        )
    }
}
