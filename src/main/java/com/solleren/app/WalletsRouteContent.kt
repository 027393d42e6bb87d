/*
 * Renders the wallets route by showing WalletsScreen with the shared AuthViewModel and a back
 * action that pops straight to "mine".
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.mine.WalletsScreen

internal class WalletsRouteContent(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        WalletsScreen(
            authViewModel = authViewModel,
            onBack = WalletsBack(navController)
        )
    }
}
