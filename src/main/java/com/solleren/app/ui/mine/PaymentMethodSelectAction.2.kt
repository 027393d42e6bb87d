package com.solleren.app.ui.mine

import androidx.compose.runtime.MutableState

import com.solleren.app.data.PaymentMethod

/**
 * Used as a click callback for one payment option.
 */
class PaymentMethodSelectAction(
    private val method: PaymentMethod,
    private val payType: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // Writes this option's code into the shared selection.
        payType.value = method.code
    }
}
