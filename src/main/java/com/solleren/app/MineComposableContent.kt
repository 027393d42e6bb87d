package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.mine.MineScreen

/**
 * Implements a navigation destination's content lambda. Reading isLoggedInState.value during
 * composition makes this recompose whenever the login state changes.
 */
private class MineComposableContent(
    private val authViewModel: AuthViewModel,
    private val isLoggedInState: State<Boolean>,
    private val navController: NavHostController,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The mine screen is only shown to logged-in users
        if (isLoggedInState.value) {
            // Logged-out users see a blank destination. Orders, invite, integral and membership
            // records all go to transaction_records, and both channel entries go to
            // content_channel, with no argument to tell them apart.
            MineScreen(
                viewModel = authViewModel,
                onApiTemplateClick = { navController.navigate("apitemplate") },
                onOpenVip = { navController.navigate("vip") },
                onOpenCheckin = { navController.navigate("checkin") },
                onOpenActivityCenter = { navController.navigate("activity_center") },
                onOpenDownloading = { navController.navigate("download_records") },
                onOpenOrders = { navController.navigate("transaction_records") },
                onOpenInvite = { navController.navigate("transaction_records") },
                onOpenUnlockRecord = { navController.navigate("unlock_records") },
                onOpenPlayHistory = { navController.navigate("play_records") },
                onOpenPublicChannel = { navController.navigate("content_channel") },
                onOpenPrivateChannel = { navController.navigate("content_channel") },
                onOpenWorkManagement = { navController.navigate("mine_works") },
                onOpenShare = { navController.navigate("task_center") },
                onOpenIntegralRecords = { navController.navigate("transaction_records") },
                onOpenMembershipRecords = { navController.navigate("transaction_records") },
                onOpenSettings = { navController.navigate("settings") },
                onOpenFeedback = { navController.navigate("feedback") },
                onOpenAiTrain = { navController.navigate("ai_train") },
                onOpenAbout = { navController.navigate("agreement_detail/about") },
                onOpenPrivacy = { navController.navigate("agreement_detail/privacy") },
            )
        }
    }
}
