/*
 * Callable action that pushes the withdraw route onto the held navigation controller.
 */
package com.solleren.app

import androidx.navigation.NavHostController

/** 打开提现页 */
internal class NavigateWithdraw(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("withdraw")
    }
}
