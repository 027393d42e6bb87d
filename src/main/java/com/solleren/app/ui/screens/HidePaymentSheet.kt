/*
 * Closes the payment sheet by setting its visibility state to false.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HidePaymentSheet(private val showPaymentSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showPaymentSheet.value = false
    }
}
