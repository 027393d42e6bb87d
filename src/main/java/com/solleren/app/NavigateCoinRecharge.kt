/*
 * Callable action that pushes the coin_recharge route onto the held navigation controller.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class NavigateCoinRecharge(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("coin_recharge")
    }
}
