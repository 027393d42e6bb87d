/*
 * Renders the check-in destination for a navigation entry, giving CheckinScreen the shared
 * AuthViewModel and wiring its back action to the NavHostController.
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.mine.CheckinScreen

internal class CheckinComposableContent(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back pops only the top entry of the back stack.
        CheckinScreen(
            authViewModel = authViewModel,
            onBack = { navController.popBackStack() },
        )
    }
}
