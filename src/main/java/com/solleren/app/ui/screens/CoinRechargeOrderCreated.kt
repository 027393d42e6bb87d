/*
 * Replaces the shared Compose message with a fixed notice each time an order is created.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CoinRechargeOrderCreated(
    private val showMessage: MutableState<String?>,
) : (String) -> Unit {
    /**
     * The order number is ignored, so every call shows the same text.
     */
    override fun invoke(orderNo: String) {
        showMessage.value = "订单已创建，请在浏览器中完成支付"
    }
}
