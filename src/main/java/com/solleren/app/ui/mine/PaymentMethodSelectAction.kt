/*
 * Turns a payment method choice into a no-argument action. One public constructor writes the
 * method's code into a pay-type state, and the other passes the code to a callback.
 */
package com.solleren.app.ui.mine

import androidx.compose.runtime.MutableState

import com.solleren.app.data.PaymentMethod

class PaymentMethodSelectAction private constructor(
    private val method: PaymentMethod,
    private val payType: MutableState<String>?,
    private val onPaymentSelected: ((String) -> Unit)?
) : () -> Unit {

    constructor(method: PaymentMethod, payType: MutableState<String>) : this(method, payType, null)

    constructor(onPaymentSelected: (String) -> Unit, method: PaymentMethod) : this(method, null, onPaymentSelected)

    /**
     * Null-safe calls skip whichever target the chosen constructor left null.
     */
    override fun invoke() {
        payType?.value = method.code
        onPaymentSelected?.invoke(method.code)
    }
}
