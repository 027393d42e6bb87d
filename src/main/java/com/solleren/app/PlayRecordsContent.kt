/*
 * Draws the play-records destination by giving the shared AuthViewModel to PlayRecordsScreen and
 * wiring its back action to PlayRecordsBack. That action returns to the "mine" entry rather than
 * only to the previous screen.
 */
package com.solleren.app

import androidx.compose.runtime.Composable
import com.solleren.app.ui.auth.AuthViewModel

internal class PlayRecordsContent(
    private val authViewModel: AuthViewModel,
    private val navController: androidx.navigation.NavHostController
) : @Composable (androidx.compose.animation.AnimatedContentScope, androidx.navigation.NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: androidx.compose.animation.AnimatedContentScope,
        entry: androidx.navigation.NavBackStackEntry
    ) {
        com.solleren.app.ui.mine.PlayRecordsScreen(
            authViewModel = authViewModel,
            onBack = com.solleren.app.PlayRecordsBack(navController)
        )
    }
}
