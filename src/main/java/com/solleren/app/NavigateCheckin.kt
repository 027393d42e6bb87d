/*
 * Callable action that pushes the checkin route onto the held navigation controller.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class NavigateCheckin(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("checkin")
    }
}
