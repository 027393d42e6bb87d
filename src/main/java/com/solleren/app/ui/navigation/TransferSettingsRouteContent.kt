/*
 * Fills the transfer settings destination by handing the shared sync controller to
 * TransferSettingsScreen.
 */
package com.solleren.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.screens.TransferSettingsScreen

class TransferSettingsRouteContent(private val syncNavController: NavHostController){
    /**
     * The scope and back-stack entry parameters are not used. They only give invoke the same
     * signature as the other destinations.
     */
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        com.solleren.app.ui.screens.TransferSettingsScreen(navController = syncNavController)
    }
}
