/*
 * Shows the mine destination only while the shared login state is true, building MineScreen with
 * the AuthViewModel and one callback per target. Most callbacks are Navigate* objects given the
 * same NavHostController; the rest are lambdas that navigate to a fixed route. Reading
 * isLoggedInState.value during composition subscribes this content to it, so a login change
 * recomposes it and shows or hides the screen.
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.mine.MineScreen

/**
 * Taking the login flag as State instead of a Boolean lets each composition read the current value
 * rather than one fixed when this object is constructed.
 */
internal class MineComposableContent(
    private val authViewModel: AuthViewModel,
    private val isLoggedInState: State<Boolean>,
    private val navController: NavHostController,
) {
    /**
     * Callbacks are created anew on each recomposition, and every one receives the same
     * navController, so all navigation from this screen acts on one back stack.
     */
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The mine screen is only shown to logged-in users
        if (isLoggedInState.value) {
            // Logged-out users see a blank destination. Both favourites entries go to
            // my_favorites, and recharge history and coin records both go to transaction_records.
            MineScreen(
                authViewModel = authViewModel,
                onLogout = NavigateVip(navController),
                onNavigateToTickets = NavigateTickets(navController),
                onNavigateToVideoFavorites = NavigateMyFavorites(navController),
                onNavigateToDownloadFavorites = NavigateMyFavorites(navController),
                onNavigateToDownloadRecords = { navController.navigate("download_records") },
                onNavigateToRechargeHistory = { navController.navigate("transaction_records") },
                onNavigateToCoinRecords = { navController.navigate("transaction_records") },
                onNavigateToUnlockRecords = { navController.navigate("unlock_records") },
                onNavigateToPlayRecords = { navController.navigate("play_records") },
                onNavigateToWallets = NavigateWallets(navController),
                onNavigateToWithdraw = NavigateWithdraw(navController),
                onNavigateToRecommendApps = NavigateRecommendApps(navController),
                onNavigateToVipRecharge = NavigateVipRecharge(navController),
                onNavigateToCoinRecharge = NavigateCoinRecharge(navController),
                onNavigateToPromoteShare = NavigatePromoteShare(navController),
                onNavigateToPromoteRecords = NavigatePromoteRecords(navController),
                onNavigateToHelpCenter = NavigateHelpList(navController),
                onNavigateToActivityCenter = NavigateActivityCenter(navController),
                onNavigateToBindEmail = NavigateBindEmail(navController),
                onNavigateToCheckin = NavigateCheckin(navController),
            )
        }
    }
}
