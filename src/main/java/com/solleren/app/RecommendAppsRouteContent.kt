/*
 * Renders the recommend-apps route through RecommendAppsScreen, with a back action that returns to
 * "mine". Unlike its sibling routes, it needs no AuthViewModel.
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.mine.RecommendAppsScreen

internal class RecommendAppsRouteContent(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        RecommendAppsScreen(
            onBack = RecommendAppsBack(navController)
        )
    }
}
