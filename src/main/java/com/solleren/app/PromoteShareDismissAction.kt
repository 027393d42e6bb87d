/*
 * Pops back to mine, non-inclusive; if mine is absent, nothing is popped.
 */
package com.solleren.app

import androidx.navigation.NavHostController

/**
 * 关闭：退回到 mine
 */
internal class PromoteShareDismissAction(
    private val navController: NavHostController
) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack("mine", false)
    }
}
