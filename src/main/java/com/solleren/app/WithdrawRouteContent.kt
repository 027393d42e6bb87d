/*
 * Renders the withdraw route with the shared AuthViewModel. Back pops to "mine", while the wallets
 * callback pushes "wallets" on top of this route.
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.mine.WithdrawScreen

internal class WithdrawRouteContent(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // If withdraw sits above "mine", WalletsBack pops both wallets and withdraw, so backing
        // out of wallets skips this screen.
        WithdrawScreen(
            authViewModel = authViewModel,
            onBack = WithdrawBack(navController),
            onNavigateToWallets = WithdrawToWallets(navController)
        )
    }
}
