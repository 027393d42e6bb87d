/*
 * Callable action that pushes the recommend_apps route onto the held navigation controller.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class NavigateRecommendApps(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("recommend_apps")
    }
}
