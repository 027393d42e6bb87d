/*
 * Closes the auth dialog, then navigates to "mine", popping up to the graph's start destination
 * with its state saved and reusing a "mine" entry already on top instead of stacking another.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

private class DismissAuthDialogAndOpenMine(
    private val navController: NavHostController,
    private val showAuthDialogState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showAuthDialogState.value = false
        navController.navigate("mine") {
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }
            launchSingleTop = true
        }
    }
}
