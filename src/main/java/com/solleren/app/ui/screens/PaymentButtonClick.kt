/*
 * Opens the payment sheet only when a package is selected. When selectedPackageId is null, the
 * click does nothing.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class PaymentButtonClick(
    private val selectedPackageId: MutableState<Int?>,
    private val showPaymentSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (selectedPackageId.value != null) {
            showPaymentSheet.value = true
        }
    }
}
