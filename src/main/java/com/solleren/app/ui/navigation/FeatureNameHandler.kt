/*
 * Maps a menu label to one of five screen flags. The label is checked against the login state when
 * the call is made. A logged-in user gets the matching MutableState flag set to true. Otherwise a
 * route key goes into loginReturnRoute and showLoginScreen is raised, and the target flag is left
 * alone. Flags are only ever set to true here, so clearing them is up to the screens that observe
 * them.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableState
import com.solleren.app.viewmodel.UserViewModel

// Opens the screen for a menu entry, or asks for login first and remembers the route to return to.
class FeatureNameHandler(
    private val userViewModel: UserViewModel,
    private val showTicketListScreen: MutableState<Boolean>,
    private val loginReturnRoute: MutableState<String>,
    private val showLoginScreen: MutableState<Boolean>,
    private val showRechargeHistoryScreen: MutableState<Boolean>,
    private val showCoinRecordsScreen: MutableState<Boolean>,
    private val showCoinRechargeScreen: MutableState<Boolean>,
    private val showCouponCenterScreen: MutableState<Boolean>
) : (String) -> Unit {
    override fun invoke(functionName: String) {
        // A label that matches no branch falls through the when and changes nothing.
        when (functionName) {
            "充值记录" -> {
                if (userViewModel.isLoggedIn) showRechargeHistoryScreen.value = true
                else {
                    // The return route is written before the login flag is raised, so the key is
                    // already set when the login screen appears. Each branch does this with its
                    // own key.
                    loginReturnRoute.value = "recharge_history"
                    showLoginScreen.value = true
                }
            }
            "金币充值" -> {
                if (userViewModel.isLoggedIn) showCoinRechargeScreen.value = true
                else {
                    loginReturnRoute.value = "coin_recharge"
                    showLoginScreen.value = true
                }
            }
            "金币记录" -> {
                if (userViewModel.isLoggedIn) showCoinRecordsScreen.value = true
                else {
                    loginReturnRoute.value = "coin_records"
                    showLoginScreen.value = true
                }
            }
            "联系客服" -> {
                if (userViewModel.isLoggedIn) showTicketListScreen.value = true
                else {
                    loginReturnRoute.value = "ticket_list"
                    showLoginScreen.value = true
                }
            }
            "卡券中心" -> {
                if (userViewModel.isLoggedIn) showCouponCenterScreen.value = true
                else {
                    loginReturnRoute.value = "coupon_center"
                    showLoginScreen.value = true
                }
            }
        }
    }
}
