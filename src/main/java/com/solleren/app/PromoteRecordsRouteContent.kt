/*
 * Renders the promote-records route by handing the shared AuthViewModel to
 * PromoteRecordsEntryScreen and wiring its back action to return to "mine".
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.mine.PromoteRecordsEntryScreen

internal class PromoteRecordsRouteContent(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The back callback is built again on each recomposition rather than remembered, which is
        // harmless because it only wraps the controller.
        PromoteRecordsEntryScreen(
            authViewModel = authViewModel,
            onBack = PromoteRecordsBack(navController)
        )
    }
}
