package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

/** Payment sheet dismiss: hide payment sheet. */
private fun HidePaymentSheetAction(showPaymentSheet: MutableState<Boolean>): () -> Unit = {
    showPaymentSheet.value = false
}
