package com.solleren.app

import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda

/**
 * Same route as NavigateMyFavorites; every call pushes a new my_favorites entry.
 */
internal class NavigateMyFavoritesAgain(
    private val navController: NavHostController,
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        navController.navigate("my_favorites")
    }
}
