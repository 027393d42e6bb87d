package com.solleren.app

import androidx.navigation.NavHostController

/**
 * This is popBackStack as a function object. The Boolean result is discarded.
 */
internal class PopBackStackAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
