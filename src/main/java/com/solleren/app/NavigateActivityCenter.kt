/*
 * Callable action that pushes the activity_center route onto the held navigation controller.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class NavigateActivityCenter(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("activity_center")
    }
}
