/*
 * Callable action that pushes the my_favorites route onto the held navigation controller.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class NavigateMyFavorites(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("my_favorites")
    }
}
