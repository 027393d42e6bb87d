/*
 * Forwards one named event to tryCheck, passing every popup state holder unchanged and the event
 * string as eventName. It holds no state and adds no logic, so what tryCheck does with
 * visibleState, fetchingState, lastCheckAtState and the rest is the whole behaviour; only the
 * parameter name changes from event to eventName.
 */
package com.solleren.app.ui.common

import android.content.Context

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.solleren.app.data.CouponPopupCoupon

import kotlinx.coroutines.CoroutineScope

internal suspend fun couponPopupEventCheck(
    userId: Int,
    context: Context,
    scope: CoroutineScope,
    visibleState: MutableState<Boolean>,
    fetchingState: MutableState<Boolean>,
    lastCheckAtState: MutableLongState,
    eventRefState: MutableState<String>,
    couponState: MutableState<CouponPopupCoupon?>,
    ttlSecondsState: MutableState<Int>,
    disableTodayState: MutableState<Boolean>,
    event: String,
) {
    tryCheck(
        userId = userId,
        context = context,
        scope = scope,
        visibleState = visibleState,
        fetchingState = fetchingState,
        lastCheckAtState = lastCheckAtState,
        eventRefState = eventRefState,
        couponState = couponState,
        ttlSecondsState = ttlSecondsState,
        disableTodayState = disableTodayState,
        eventName = event
    )
}
