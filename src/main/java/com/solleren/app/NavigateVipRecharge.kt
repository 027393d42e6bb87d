package com.solleren.app

import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda

internal class NavigateVipRecharge(
    private val navController: NavHostController,
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Same route the play page's VIP callback opens: pushes vip_recharge.
     */
    override fun invoke() {
        navController.navigate("vip_recharge")
    }
}
