package com.solleren.app

import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda

internal class NavigateHelpList(
    private val navController: NavHostController,
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Pushes a help_list entry; each repeated call stacks another copy.
     */
    override fun invoke() {
        navController.navigate("help_list")
    }
}
