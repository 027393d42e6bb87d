package com.solleren.app

import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda

/** 打开提现页 */
internal class NavigateWithdraw(
    private val navController: NavHostController,
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Pushes a withdraw entry on top of the current stack.
     */
    override fun invoke() {
        navController.navigate("withdraw")
    }
}
