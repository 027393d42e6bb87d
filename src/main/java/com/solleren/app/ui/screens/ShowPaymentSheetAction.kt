package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

/** Pay button: show payment sheet only when a positive amount is selected. */
private fun ShowPaymentSheetAction(
    selectedAmount: MutableState<Double?>,
    showPaymentSheet: MutableState<Boolean>
) = {
    if ((selectedAmount.value ?: 0.0) > 0) {
        // A null selection counts as 0.0, so it never opens the sheet.
        showPaymentSheet.value = true
    }
}
