/*
 * Composable route body for VIP recharge: reads the coupon and package ids from the entry's
 * arguments and takes the VIP and SVIP labels from the navigation items. It then shows
 * VipRechargeEntryScreen, with VipReturnToMine for going back and NavigateCouponSelect for picking
 * a coupon.
 */
package com.solleren.app

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.mine.VipRechargeEntryScreen

/**
 * VIP 充值页面
 */
internal class VipRechargeRoute(
    private val authViewModel: AuthViewModel,
    private val items: List<NavigationItem>,
    private val navController: NavHostController
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val context = LocalContext.current
        val activity = context as? ComponentActivity
        // Missing values read as 0, and takeIf below turns 0 or less into null, e.g. userCouponId
        // 0 means no coupon.
        val userCouponId = backStackEntry.arguments?.getInt("userCouponId") ?: 0
        val pkgId = backStackEntry.arguments?.getInt("pkgId") ?: 0
        // Each label comes from the first item whose route matches, else a fixed default.
        val vipLabel = items.find { it.route == "vip" }?.label ?: "VIP"
        val svipLabel = items.find { it.route == "svip" }?.label ?: "SVIP"
        VipRechargeEntryScreen(
            authViewModel = authViewModel,
            onBack = VipReturnToMine(navController),
            vipLabel = vipLabel,
            svipLabel = svipLabel,
            selectedUserCouponId = userCouponId.takeIf { it > 0 },
            selectedPkgId = pkgId.takeIf { it > 0 },
            onNavigateToVipRecharge = NavigateCouponSelect(navController)
        )
    }
}
