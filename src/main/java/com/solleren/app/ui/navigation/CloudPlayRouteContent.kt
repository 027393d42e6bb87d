/*
 * Fills a navigation destination that plays a cloud video. It reads the "videoId" argument from
 * the back-stack entry, turns it into an Int, and passes it to CloudPlayScreen along with the
 * login state from UserViewModel. Going back and going to login both use the injected
 * NavHostController.
 */
package com.solleren.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.screens.CloudPlayScreen
import com.solleren.app.viewmodel.UserViewModel

class CloudPlayRouteContent(
    private val userViewModel: UserViewModel,
    private val syncNavController: NavHostController
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val videoIdStr = backStackEntry.arguments?.getString("videoId")
        // A missing or non-numeric argument falls back to 0, so "42" gives 42 while null or "abc"
        // gives 0.
        val videoId = videoIdStr?.toIntOrNull() ?: 0
        // The progress callback throws away its three arguments, so this destination records no
        // playback progress.
        CloudPlayScreen(
            videoId = videoId,
            videoUrl = "",
            null,
            false,
            token = userViewModel.token,
            userId = userViewModel.currentUser?.id,
            isLoggedIn = userViewModel.isLoggedIn,
            onBack = { syncNavController.popBackStack() },
            onNavigateLogin = { syncNavController.navigate("login") },
            onReportProgress = { _, _, _ -> }
        )
    }
}
