/*
 * Back action from the wallets screen that pops down to "mine" and keeps it.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class WalletsBack(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack("mine", false)
    }
}
