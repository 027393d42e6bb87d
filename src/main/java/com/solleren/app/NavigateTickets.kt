/*
 * Callable action that pushes the tickets route onto the held navigation controller.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class NavigateTickets(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("tickets")
    }
}
