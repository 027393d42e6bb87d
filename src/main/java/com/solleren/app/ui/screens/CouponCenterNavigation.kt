/*
 * Click handler that opens the coupon center with the selected package ID and user coupon ID.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CouponCenterNavigation(
    private val onNavigateToCouponCenter: (Int?, Int?) -> Unit,
    private val selectedPackageId: MutableState<Int?>,
    private val selectedUserCouponId: MutableState<Int?>,
) : () -> Unit {
    /**
     * Reads both states at click time, so the current selection is passed; either value may be
     * null.
     */
    override fun invoke() {
        // 选定会员套餐 ID和优惠券 ID
        onNavigateToCouponCenter(
            selectedPackageId.value,
            selectedUserCouponId.value,
        )
    }
}
