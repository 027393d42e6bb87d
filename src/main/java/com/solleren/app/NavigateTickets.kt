package com.solleren.app

import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda

/**
 * Pushes a tickets entry; each call adds another copy to the stack.
 */
internal class NavigateTickets(
    private val navController: NavHostController,
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        navController.navigate("tickets")
    }
}
