package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.mine.ActivityCenterScreen

internal class ActivityCenterComposableContent(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Back returns to the existing "mine" entry and keeps it. If "mine" is not on the back
        // stack, nothing is popped. pkgId is appended only when positive: coupon 7 with package 3
        // gives "vip_recharge?userCouponId=7&pkgId=3", and with 0 gives
        // "vip_recharge?userCouponId=7".
        ActivityCenterScreen(
            authViewModel = authViewModel,
            onBack = { navController.popBackStack("mine", false) },
            onNavigateToCheckin = { navController.navigate("checkin") },
            onNavigateToBindEmail = { navController.navigate("bind_email") },
            onNavigateToVipRecharge = { coupon, packageId ->
                val route = if (packageId > 0)
                    "vip_recharge?userCouponId=$coupon&pkgId=$packageId"
                else "vip_recharge?userCouponId=$coupon"
                navController.navigate(route)
            },
        )
    }
}
