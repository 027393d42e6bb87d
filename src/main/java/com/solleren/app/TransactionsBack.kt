/*
 * Back action for the transaction-records screen that pops entries until "mine" is on top, keeping
 * "mine".
 */
package com.solleren.app

import androidx.navigation.NavHostController

/** 交易记录返回 */
internal class TransactionsBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack("mine", inclusive = false)
    }
}
