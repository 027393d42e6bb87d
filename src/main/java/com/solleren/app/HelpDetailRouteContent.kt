/*
 * Renders a help-detail screen, reading the numeric id from the route's "id" argument and passing
 * a back action that pops one entry.
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.mine.HelpDetailScreen

/** 帮助中心详情内容 */
internal class HelpDetailRouteContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing argument or a non-numeric one such as "abc" yields 0, while "12" yields 12.
        val helpId = backStackEntry.arguments?.getString("id")?.toIntOrNull() ?: 0
        HelpDetailScreen(
            helpId,
            HelpDetailBack(navController)
        )
    }
}
