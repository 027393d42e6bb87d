/*
 * Back action for the favorites screen that pops entries until "mine" is on top, keeping "mine"
 * itself.
 */
package com.solleren.app

import androidx.navigation.NavHostController

/** 我的收藏返回 */
internal class FavoritesBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // With inclusive = false, "mine" stays as the visible destination, and nothing is popped
        // if it is absent.
        navController.popBackStack("mine", inclusive = false)
    }
}
