/*
 * Callable action that pushes the vip_recharge route onto the held navigation controller.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class NavigateVipRecharge(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("vip_recharge")
    }
}
