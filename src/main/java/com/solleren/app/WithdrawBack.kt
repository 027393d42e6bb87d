/*
 * Back action from the withdraw screen that pops down to "mine" and keeps it.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class WithdrawBack(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack("mine", false)
    }
}
