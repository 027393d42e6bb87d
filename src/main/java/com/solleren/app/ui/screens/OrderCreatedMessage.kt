/*
 * Order-creation callback that sets the shared message to a fixed prompt to finish payment in the
 * browser.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OrderCreatedMessage(private val showMessage: MutableState<String?>) : (String) -> Unit {
    override fun invoke(orderNo: String) {
        showMessage.value = "订单已创建，请在浏览器中完成支付"
    }
}
