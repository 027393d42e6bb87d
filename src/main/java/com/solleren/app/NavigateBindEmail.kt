/*
 * Callable action that pushes the bind_email route onto the held navigation controller.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class NavigateBindEmail(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("bind_email")
    }
}
