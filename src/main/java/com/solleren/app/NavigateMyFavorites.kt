package com.solleren.app

import androidx.navigation.NavHostController
import kotlin.jvm.internal.Lambda

/**
 * Pushes a my_favorites entry with no popUpTo or single-top option.
 */
internal class NavigateMyFavorites(
    private val navController: NavHostController,
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        navController.navigate("my_favorites")
    }
}
