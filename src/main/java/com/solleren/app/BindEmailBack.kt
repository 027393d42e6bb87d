/*
 * Pops one entry off the navigation back stack, leaving the email-binding screen.
 */
package com.solleren.app

import androidx.navigation.NavHostController

/** 绑定邮箱返回 */
internal class BindEmailBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
