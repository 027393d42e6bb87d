/*
 * Back handler popping to mine while keeping mine itself on the stack.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class PromoteShareBackAction(
    private val navController: NavHostController
) : Function0<Unit> {
    override fun invoke() {
        navController.popBackStack("mine", false)
    }
}
