/*
 * Callable action that replaces the whole graph's back stack with vip.
 */
package com.solleren.app

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

/** 进入 `vip` 页：出栈至起始页（含起始页），并以单顶方式启动 */
internal class NavigateVip(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("vip") {
            // Because the start destination is popped as well, pressing back from vip leaves the
            // graph rather than returning to the start page.
            popUpTo(navController.graph.findStartDestination().id) {
                inclusive = true
            }
            launchSingleTop = true
        }
    }
}
