/*
 * Callback that passes null to writeSelectedImageUri for the shared image state, then hands the
 * stored ticketNo to onSuccess.
 */
package com.solleren.app.ui.ticket

import android.net.Uri

import androidx.compose.runtime.MutableState

internal class ClearImageAndSucceedAction(
    private val onSuccess: (String) -> Unit,
    private val ticketNo: String,
    private val selectedImageUriState: MutableState<Uri?>
) : () -> Unit {
    override fun invoke() {
        writeSelectedImageUri(selectedImageUriState, null)
        onSuccess(ticketNo)
    }
}
