/*
 * Coupon-id callback that ignores every call, whether the id is null or not.
 */
package com.solleren.app.ui.screens

private class CouponCenterScreenNoOpIntHandler2 : (Int?) -> Unit {
    override fun invoke(couponId: Int?) {}
}
