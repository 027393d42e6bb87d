/*
 * Generic back action that pops entries until "mine" is on top, leaving "mine" in place.
 */
package com.solleren.app

import androidx.navigation.NavHostController

/** 回到我的 Tab 的 onBack */
internal class PopToMineBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack("mine", inclusive = false)
    }
}
