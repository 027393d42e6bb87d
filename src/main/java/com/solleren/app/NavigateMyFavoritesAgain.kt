package com.solleren.app

import androidx.navigation.NavHostController

/**
 * Same route as NavigateMyFavorites; every call pushes a new my_favorites entry.
 */
internal class NavigateMyFavoritesAgain(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.navigate("my_favorites")
    }
}
