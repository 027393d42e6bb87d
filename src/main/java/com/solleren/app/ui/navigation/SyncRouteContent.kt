/*
 * Fills the sync destination. It passes the sync controller and the login state to SyncScreen, and
 * turns an offline-play tap into two shared state writes that the host observes.
 */
package com.solleren.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.screens.SyncScreen
import com.solleren.app.viewmodel.UserViewModel

/**
 * This is a plain class with an operator invoke, not a subtype of the function type. It can be
 * called like one but cannot be passed where that type is expected.
 */
class SyncRouteContent(
    private val syncNavController: NavHostController,
    private val userViewModel: UserViewModel,
    private val offlinePlayTaskId: MutableState<Int>,
    private val showOfflinePlayScreen: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The task id is stored before showOfflinePlayScreen is raised, so the id is already set
        // when the offline screen is shown.
        com.solleren.app.ui.screens.SyncScreen(
            navController = syncNavController,
            isLoggedIn = userViewModel.isLoggedIn,
            token = userViewModel.token,
            onOfflinePlayClick = { taskId ->
                offlinePlayTaskId.value = taskId
                showOfflinePlayScreen.value = true
            }
        )
    }
}
