/*
 * Fills in navigation options that pop back to the graph's start destination and launch the target
 * single-top.
 */
package com.solleren.app

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

internal class NavigateToStartDestination(
    private val navController: NavHostController
) : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        // Inclusive also removes the start destination, so the target becomes the only entry on
        // the back stack.
        options.popUpTo(navController.graph.findStartDestination().id, PopUpToInclusive)
        options.launchSingleTop = true
    }
}
