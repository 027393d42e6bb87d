/*
 * Fills the login destination inside the sync navigation graph. A successful login stores the user
 * and token in UserViewModel, refreshes the user, pops this destination, and then sets the shared
 * selectedIndex.
 */
package com.solleren.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.screens.LoginScreen
import com.solleren.app.viewmodel.UserViewModel

class SyncLoginRouteContent(
    private val syncNavController: NavHostController,
    private val userViewModel: UserViewModel,
    private val selectedIndex: MutableIntState
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Inside onLogin, login runs before refreshUser so the refresh sees the new session.
        // selectedIndex is set to 3 only after the back stack has been popped.
        LoginScreen(
            onBack = { syncNavController.popBackStack() },
            onLogin = { user, token ->
                userViewModel.login(user, token)
                userViewModel.refreshUser()
                syncNavController.popBackStack()
                selectedIndex.intValue = 3
            },
            returnTo = "sync"
        )
    }
}
