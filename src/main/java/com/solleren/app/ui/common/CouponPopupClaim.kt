/*
 * Claims the popup's coupon through the API and, on success with a positive focusId, clears the
 * suppression record for this user and event, closes the dialog with disableToday false, then
 * opens the activity center. busyState is raised for the whole call and always lowered in finally.
 * Exceptions are swallowed, so a failed claim leaves the dialog as it was.
 */
package com.solleren.app.ui.common

import android.content.Context

import androidx.compose.runtime.MutableState

import com.solleren.app.data.CouponPopupClaimRequest
import com.solleren.app.data.CouponPopupCoupon
import com.solleren.app.network.RetrofitClient

import kotlinx.coroutines.CoroutineScope

internal suspend fun couponPopupClaim(
    coupon: CouponPopupCoupon,
    context: Context,
    userId: Int,
    onNavigateToActivityCenter: () -> Unit,
    busyState: MutableState<Boolean>,
    eventRefState: MutableState<String>,
    scope: CoroutineScope,
    disableTodayState: MutableState<Boolean>,
    visibleState: MutableState<Boolean>,
    couponState: MutableState<CouponPopupCoupon?>,
    ttlSecondsState: MutableState<Int>,
) {
    busyState.value = true
    try {
        // A blank event reference is sent as null, so whitespace-only values never reach the
        // request.
        val resp = RetrofitClient.apiService.couponPopupClaim(
            CouponPopupClaimRequest(
                coupon.id,
                eventRefState.value.takeIf { it.isNotBlank() }
            )
        )
        // 领取成功且返回有效 focusId 时，关闭弹窗并跳转活动中心
        if (resp.success) {
            val focusId = resp.focusId
            // A success with focusId null or 0 does nothing: the dialog stays open and no
            // navigation happens.
            if (focusId != null && focusId > 0) {
                clearSuppressed(context, userId, eventRefState.value)
                closeDialog(
                    userId = userId,
                    context = context,
                    scope = scope,
                    disableTodayState = disableTodayState,
                    eventRefState = eventRefState,
                    visibleState = visibleState,
                    couponState = couponState,
                    ttlSecondsState = ttlSecondsState,
                    busyState = busyState,
                    disableToday = false
                )
                onNavigateToActivityCenter()
            }
        }
    } catch (_: Exception) {
    } finally {
        busyState.value = false
    }
}
