package com.solleren.app

import androidx.navigation.NavHostController

/**
 * Plain navigate with no single-top, so each call pushes another activity_center entry.
 */
internal class NavigateToActivityCenter(
    private val navController: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        navController.navigate("activity_center")
    }
}
