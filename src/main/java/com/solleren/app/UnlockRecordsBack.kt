/*
 * Pops entries above "mine" and keeps it; nothing is popped if "mine" is absent.
 */
package com.solleren.app

internal class UnlockRecordsBack(
    private val navController: androidx.navigation.NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack("mine", inclusive = false)
    }
}
