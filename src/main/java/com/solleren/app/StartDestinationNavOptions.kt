/*
 * Supplies NavOptionsBuilder settings that pop back to the graph's start destination without
 * saving state, launch single-top, and skip state restoration.
 */
package com.solleren.app

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

internal class StartDestinationNavOptions(private val navController: NavHostController) : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.popUpTo(navController.graph.findStartDestination().id) { saveState = false }
        options.launchSingleTop = true
        options.restoreState = false
    }
}
