/*
 * Composable route body for coupon selection: reads the package and current coupon ids from the
 * entry's arguments and passes them on as nullable values. Back pops the stack, and confirm sends
 * the chosen coupon to vip_recharge through NavigateToVipRechargeAction.
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.mine.CouponSelectScreen

/**
 * 优惠券选择页面
 */
internal class CouponSelectRoute(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Absent arguments give 0, and values of 0 or less become null below, so 0 means nothing
        // selected.
        val selectedPkgId = backStackEntry.arguments?.getInt("selectedPkgId") ?: 0
        val currentCouponId = backStackEntry.arguments?.getInt("currentCouponId") ?: 0
        CouponSelectScreen(
            authViewModel = authViewModel,
            onBack = PopBackStackAction(navController),
            onConfirm = NavigateToVipRechargeAction(selectedPkgId, navController),
            initialUserCouponId = currentCouponId.takeIf { it > 0 },
            selectedPkgId = selectedPkgId.takeIf { it > 0 }
        )
    }
}
