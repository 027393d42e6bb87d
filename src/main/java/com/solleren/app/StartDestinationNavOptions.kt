package com.solleren.app

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder

internal class StartDestinationNavOptions(private val navController: NavHostController) : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        // This pops everything above the start destination without saving state, so a reopened tab
        // starts fresh.
        navigate.popUpTo(navController.graph.findStartDestination().id) { saveState = false }
        navigate.launchSingleTop = true
        navigate.restoreState = false
    }
}
