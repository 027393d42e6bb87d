/*
 * Confirm handler that returns to vip_recharge carrying the picked coupon id and, only when
 * positive, the package id.
 */
package com.solleren.app

import androidx.navigation.NavHostController

// VIP 充值 entry：从 CouponSelect 返回时携带选中的 userCouponId 和 pkgId
internal class NavigateToVipRechargeAction(
    private val selectedPkgId: Int,
    private val navController: NavHostController
) : Function1<Int?, Unit> {
    override fun invoke(selectedId: Int?) {
        // E.g. pkgId 3 with coupon null gives vip_recharge?userCouponId=0&pkgId=3, while pkgId 0
        // leaves pkgId out.
        val route = if (selectedPkgId > 0) {
            "vip_recharge?userCouponId=${selectedId ?: 0}&pkgId=$selectedPkgId"
        } else {
            "vip_recharge?userCouponId=${selectedId ?: 0}"
        }
        navController.navigate(route, VipRechargeNavOptions)
    }
}
