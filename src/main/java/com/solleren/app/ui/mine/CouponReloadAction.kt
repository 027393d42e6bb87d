/*
 * Wraps a coupon reload as a no-argument function so it can be passed as a callback. Each call
 * forwards the held scope, user and three mutable states to loadCoupons.
 */
package com.solleren.app.ui.mine

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.User
import com.solleren.app.data.UserCouponItem
import kotlinx.coroutines.CoroutineScope

/** 重新加载优惠券列表 */
internal class CouponReloadAction(
    private val scope: CoroutineScope,
    private val user: State<User?>,
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val coupons: MutableState<List<UserCouponItem>>,
) : () -> Unit {
    override fun invoke() {
        loadCoupons(scope, user, isLoading, errorMessage, coupons)
    }
}
