/*
 * Fetches the user's coupons with the token and shows a loading flag during the call. On a failed
 * result the flag still clears, and the current coupon list is kept.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solleren.app.data.api.CouponService
import com.solleren.app.data.model.UserCouponItem

internal suspend fun loadCoupons(
    token: String,
    isLoading: MutableState<Boolean>,
    allCoupons: MutableState<List<UserCouponItem>>
) {
    isLoading.value = true
    val result = CouponService.getUserCoupons(token)
    result.onSuccess { data -> allCoupons.value = data.items }
    isLoading.value = false
}
