package com.solleren.app

import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda

internal class NavigateBindEmail(
    private val navController: NavHostController,
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Pushes a bind_email entry; each repeated call stacks another copy.
     */
    override fun invoke() {
        navController.navigate("bind_email")
    }
}
