/*
 * Registers four destinations of the sync section on a NavGraphBuilder, and each one renders its
 * screen with the shared sync NavHostController. The sync main screen and the login screen report
 * back by writing to the shared state holders passed in, not by navigating.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.solleren.app.viewmodel.UserViewModel

// Builds the nested graph of the sync section.
internal class MainNavigationGraphBuilder(
    private val syncNavController: NavHostController,
    private val userViewModel: UserViewModel,
    private val offlinePlayTaskId: MutableState<Int>,
    private val showOfflinePlayScreen: MutableState<Boolean>,
    private val selectedIndex: MutableIntState
) : (NavGraphBuilder) -> Unit {
    override fun invoke(NavHost: NavGraphBuilder) {
        // Offline play does not navigate here: it stores the task id, then sets the flag that
        // shows the offline play screen.
        NavHost.composable("sync_main") {
                SyncScreen(
                    navController = syncNavController,
                    userViewModel = userViewModel,
                    onPlayOffline = { taskId ->
                        offlinePlayTaskId.value = taskId
                        showOfflinePlayScreen.value = true
                    }
                )
            }
        
        NavHost.composable("transfer_settings") {
            TransferSettingsScreen(navController = syncNavController)
        }
        
        NavHost.composable("login") {
            // After a successful login the selected index is reset to 0.
            LoginScreen(
                navController = syncNavController,
                userViewModel = userViewModel,
                onLoginSuccess = {
                    selectedIndex.intValue = 0
                }
            )
        }
        
        // The videoId path argument is read as a string, and an empty string is passed on if the
        // arguments are null or the key is missing.
        NavHost.composable("cloud_play/{videoId}") { backStackEntry ->
            val videoId = backStackEntry.arguments?.getString("videoId") ?: ""
            CloudPlayScreen(
                videoId = videoId,
                userViewModel = userViewModel,
                navController = syncNavController
            )
        }
    }
}
