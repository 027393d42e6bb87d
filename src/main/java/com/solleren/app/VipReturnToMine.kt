/*
 * Logs the back-button tap, then navigates forward to "mine" with MineNavOptions instead of
 * popping the stack.
 */
package com.solleren.app

import android.util.Log

internal class VipReturnToMine(
    private val navController: androidx.navigation.NavHostController
) : () -> Unit {
    override fun invoke() {
        Log.d("MainActivity", "VIP充值页返回按钮点击")
        navController.navigate("mine", MineNavOptions)
    }
}
