/*
 * Pushes the "wallets" route on top of the current withdraw entry.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class WithdrawToWallets(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("wallets")
    }
}
