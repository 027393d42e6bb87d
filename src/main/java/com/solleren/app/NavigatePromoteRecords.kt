/*
 * Callable action that pushes the promote_records route onto the held navigation controller.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class NavigatePromoteRecords(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("promote_records")
    }
}
