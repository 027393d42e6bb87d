/*
 * Builds the lazy-list sections of a VIP purchase screen: a package row, package details, a coupon
 * section, a payment method list and a pay button. Shared state holders passed in link the
 * sections: the package and coupon ids they write are read by coupon navigation and by the order
 * request, and the pay type picked in the method list feeds both the button's enabled check and
 * the request. Pressing the button launches a coroutine that creates an order and opens the
 * returned gateway URL, or writes an error message into state.
 */
package com.solleren.app.ui.mine

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solleren.app.data.PaymentMethod
import com.solleren.app.data.User
import com.solleren.app.data.UserCouponItem
import com.solleren.app.data.VipCreateOrderRequest
import com.solleren.app.data.VipPackageItem
import com.solleren.app.network.RetrofitClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * discountAmount and finalPrice are plain values captured at construction, so new amounts need a
 * new instance.
 */
internal class VipRechargeLazyContent(
    private val packagesState: MutableState<List<VipPackageItem>>,
    private val selectedPackageIdState: MutableState<Int?>,
    private val vipLabel: String,
    private val svipLabel: String,
    private val onNavigateToCouponSelect: (Int, Int?) -> Unit,
    private val selectedUserCouponIdState: MutableState<Int?>,
    private val discountAmount: Double,
    private val userCouponsState: MutableState<List<UserCouponItem>>,
    private val paymentMethodsState: MutableState<List<PaymentMethod>>,
    private val payTypeState: MutableState<String>,
    private val userState: State<User?>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val errorMessageState: MutableState<String?>,
    private val finalPrice: Double,
) : (LazyListScope) -> Unit {
    /**
     * Adds five items in a fixed order, each a separate lazy item.
     */
    override fun invoke(list: LazyListScope) {
        list.item {
            VipPackageRowContent(packagesState, selectedPackageIdState)
        }
        list.item {
            // The content object is built and then invoked with this item scope as its receiver.
            VipPackageItemContent(vipLabel, svipLabel, packagesState, selectedPackageIdState)(this)
        }
        list.item {
            with(CouponSectionItem(
                onNavigateToCouponSelect = nav@{ _, _ -> onNavigateToCouponSelect(selectedPackageIdState.value ?: return@nav, selectedUserCouponIdState.value) },
                selectedPackageId = selectedPackageIdState,
                selectedUserCouponId = selectedUserCouponIdState,
                discountAmount = discountAmount,
                packages = packagesState,
                userCoupons = userCouponsState
            )) { invoke() }
        }
        list.item {
            PaymentMethodList(
                methods = paymentMethodsState.value,
                selectedPayType = payTypeState.value,
                onSelectPayType = { payTypeState.value = it }
            )
        }
        list.item {
            Button(
                onClick = {
                    val uid = userState.value?.id ?: return@Button
                    val pid = selectedPackageIdState.value ?: return@Button
                    coroutineScope.launch {
                        try {
                            val resp = RetrofitClient.apiService.createVipRechargeOrder(
                                VipCreateOrderRequest(
                                    userId = uid,
                                    pkgId = pid,
                                    payType = payTypeState.value,
                                    userCouponId = selectedUserCouponIdState.value,
                                    client = "android",
                                    returnUrl = "aixv://payment/success?type=vip"
                                )
                            )
                            // An order counts as created only when success is true, gateway is
                            // non-empty and params are present; otherwise the server message, or a
                            // default text, is shown.
                            if (resp.success && !resp.gateway.isNullOrEmpty() && resp.params != null) {
                                // The URL is the gateway, a question mark and key=value pairs
                                // joined by ampersands, with only the values encoded; gateway G
                                // with params a=1 and b="x y" gives G?a=1&b=x%20y.
                                val uri = Uri.parse(
                                    "${resp.gateway}?${resp.params.entries.joinToString("&") { (k, v) -> "$k=${Uri.encode(v.toString())}" }}"
                                )
                                // The URL is handed to whatever activity handles ACTION_VIEW for
                                // it.
                                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                            } else {
                                errorMessageState.value = resp.message ?: "创建订单失败"
                            }
                        } catch (e: Exception) {
                            // Any exception thrown while creating the order or starting the
                            // activity is shown with its message.
                            errorMessageState.value = "下单失败: ${e.message}"
                        }
                    }
                },
                enabled = userState.value != null && selectedPackageIdState.value != null && payTypeState.value.isNotEmpty(),
                modifier = Modifier.fillMaxWidth().height(50.dp),
                shape = RoundedCornerShape(999.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MineColors.Primary
                )
            ) {
                // The label shows the finalPrice given at construction, not a price recomputed
                // from the current selection.
                Text("立即支付 ¥${formatAmount(finalPrice)}", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
