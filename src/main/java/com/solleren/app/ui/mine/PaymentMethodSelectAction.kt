package com.solleren.app.ui.mine

import com.solleren.app.data.PaymentMethod

/**
 * Sends only this method's code, not the whole method, to onPaymentSelected.
 */
private class PaymentMethodSelectAction(
    private val onPaymentSelected: (String) -> Unit,
    private val method: PaymentMethod
) : () -> Unit {
    override fun invoke() {
        onPaymentSelected(method.code)
    }
}
