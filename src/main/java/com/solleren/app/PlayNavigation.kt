package com.solleren.app

import androidx.navigation.NavHostController

internal class PlayNavigation(private val navController: NavHostController) : (Int) -> Unit {
    override fun invoke(id: Int) {
        // Builds the route from the id, so 42 gives "play/42".
        navController.navigate("play/$id")
    }
}
