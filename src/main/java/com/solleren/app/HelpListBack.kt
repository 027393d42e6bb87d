/*
 * Back action for the help list that pops entries until "mine" is on top, keeping "mine" itself.
 */
package com.solleren.app

import androidx.navigation.NavHostController

/** 帮助中心列表返回 */
internal class HelpListBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack("mine", inclusive = false)
    }
}
