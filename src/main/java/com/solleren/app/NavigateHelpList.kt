/*
 * Callable action that pushes the help_list route onto the held navigation controller.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class NavigateHelpList(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("help_list")
    }
}
