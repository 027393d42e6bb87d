/*
 * Renders the favorites screen for its route with the shared AuthViewModel and a back action that
 * returns to the "mine" entry.
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.mine.MyFavoritesScreen

/** 我的收藏内容 */
internal class FavoritesRouteContent(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // Neither the animation scope nor the back-stack entry is used, and a fresh FavoritesBack
        // is created per recomposition.
        MyFavoritesScreen(
            authViewModel,
            FavoritesBack(navController)
        )
    }
}
