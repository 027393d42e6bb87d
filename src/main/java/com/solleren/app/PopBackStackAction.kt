/*
 * Back handler that pops the top destination off navController's back stack.
 */
package com.solleren.app

import androidx.navigation.NavHostController

/**
 * 返回导航 action
 */
internal class PopBackStackAction(
    private val navController: NavHostController
) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack()
    }
}
