/*
 * Navigates to a help-detail route built from an id, so id 7 becomes "help_detail/7".
 */
package com.solleren.app

import androidx.navigation.NavHostController

/** 跳转帮助详情 */
internal class HelpDetailNavigate(
    private val navController: NavHostController
) : (Int) -> Unit {
    override fun invoke(id: Int) {
        navController.navigate("help_detail/$id")
    }
}
