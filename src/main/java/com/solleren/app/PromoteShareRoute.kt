/*
 * Composable route body for the promote and share screen: shows PromoteShareEntryScreen with the
 * shared AuthViewModel. Its dismiss callback is PromoteShareBackAction, which pops back to mine
 * without removing mine.
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.mine.PromoteShareEntryScreen

/**
 * 推广与分享页面
 */
internal class PromoteShareRoute(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        PromoteShareEntryScreen(
            authViewModel = authViewModel,
            onDismiss = PromoteShareBackAction(navController)
        )
    }
}
