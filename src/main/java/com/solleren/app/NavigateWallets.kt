/*
 * Callable action that pushes the wallets route onto the held navigation controller.
 */
package com.solleren.app

import androidx.navigation.NavHostController

/** 打开钱包页 */
internal class NavigateWallets(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("wallets")
    }
}
