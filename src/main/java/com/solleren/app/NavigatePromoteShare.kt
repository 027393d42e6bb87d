package com.solleren.app

import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda

internal class NavigatePromoteShare(
    private val navController: NavHostController,
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Pushes a promote_share entry; each repeated call stacks another copy.
     */
    override fun invoke() {
        navController.navigate("promote_share")
    }
}
