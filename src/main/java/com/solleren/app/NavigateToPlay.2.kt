package com.solleren.app

internal class NavigateToPlay(
    private val navController: androidx.navigation.NavHostController
) : (Int) -> Unit {
    override fun invoke(playId: Int) {
        // The id goes into the path unchecked, so 42 becomes "play/42".
        navController.navigate("play/$playId")
    }
}
