package com.solleren.app

internal class NavigateCouponSelect(
    private val navController: androidx.navigation.NavHostController
) : (Int?, Int?) -> Unit {
    override fun invoke(selectedPkgId: Int?, currentCouponId: Int?) {
        // Both query parameters are always present. For example, (5, null) gives
        // "selectedPkgId=5&currentCouponId=0", and (-3, 7) gives
        // "selectedPkgId=0&currentCouponId=7".
        val route = if (selectedPkgId != null && selectedPkgId > 0) {
            "coupon_select?selectedPkgId=$selectedPkgId&currentCouponId=${currentCouponId ?: 0}"
        } else {
            "coupon_select?selectedPkgId=0&currentCouponId=${currentCouponId ?: 0}"
        }
        navController.navigate(route)
    }
}
