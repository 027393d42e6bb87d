/*
 * Renders the help list, passing a back action that returns to "mine" and an item action that
 * opens "help_detail/{id}".
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.mine.HelpListScreen

/** 帮助中心列表内容 */
internal class HelpListRouteContent(
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The detail screen pushed by the item action later pops one entry, which brings the user
        // back to this list.
        HelpListScreen(
            HelpListBack(navController),
            HelpDetailNavigate(navController)
        )
    }
}
