package com.solleren.app

import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda

internal class NavigateCoinRecharge(
    private val navController: NavHostController,
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Same route the play page's coin callback opens: pushes coin_recharge.
     */
    override fun invoke() {
        navController.navigate("coin_recharge")
    }
}
