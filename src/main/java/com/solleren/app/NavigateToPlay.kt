/*
 * Navigates to the play route for an id, for example 42 gives "play/42".
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class NavigateToPlay(
    private val navController: NavHostController
) : (Int) -> Unit {
    override fun invoke(id: Int) = navController.navigate("play/$id")
}
