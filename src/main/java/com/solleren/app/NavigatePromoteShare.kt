/*
 * Callable action that pushes the promote_share route onto the held navigation controller.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class NavigatePromoteShare(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("promote_share")
    }
}
