/*
 * Back handler for the coin recharge screen: logs the tap, then navigates to mine with
 * MineNavOptions.
 */
package com.solleren.app

import android.util.Log
import androidx.navigation.NavHostController

internal class CoinRechargeBackAction(
    private val navController: NavHostController
) : Function0<Unit> {
    override fun invoke() {
        Log.d("MainActivity", "金币充值页返回按钮点击")
        navController.navigate("mine", MineNavOptions)
    }
}
