package com.solleren.app

import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda

internal class NavigateCheckin(
    private val navController: NavHostController,
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Pushes a checkin entry on top of the current stack.
     */
    override fun invoke() {
        navController.navigate("checkin")
    }
}
