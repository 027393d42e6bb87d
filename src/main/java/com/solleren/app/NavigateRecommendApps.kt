package com.solleren.app

import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda

internal class NavigateRecommendApps(
    private val navController: NavHostController,
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Pushes a recommend_apps entry; each repeated call stacks another copy.
     */
    override fun invoke() {
        navController.navigate("recommend_apps")
    }
}
