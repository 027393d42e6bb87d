package com.solleren.app.ui.mine

import androidx.compose.runtime.MutableState

/**
 * Container for coupon select page navigation.
 * Navigates to coupon select page with current selection state.
 */
internal class CouponSelectNavigation(
    private val onNavigateToCouponSelect: (Int?, Int?) -> Unit,
    private val selectedPackageId: MutableState<Int?>,
    private val selectedUserCouponId: MutableState<Int?>,
) : () -> Unit {
    /**
     * Reads both states when invoked, so it always passes the latest selection. Either id may be
     * null.
     */
    override fun invoke() {
        onNavigateToCouponSelect(
            selectedPackageId.value,
            selectedUserCouponId.value
        )
    }
}
