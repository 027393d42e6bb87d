package com.solleren.app

import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda

internal class NavigateActivityCenter(
    private val navController: NavHostController,
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Pushes an activity_center entry on top of the current stack.
     */
    override fun invoke() {
        navController.navigate("activity_center")
    }
}
