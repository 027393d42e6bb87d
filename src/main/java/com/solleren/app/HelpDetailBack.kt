/*
 * Pops exactly one back-stack entry, returning from a help-detail screen to whatever is beneath
 * it.
 */
package com.solleren.app

import androidx.navigation.NavHostController

/** 帮助详情返回 */
internal class HelpDetailBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
