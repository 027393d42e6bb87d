/*
 * No-argument callback that only passes null to writeSelectedImageUri for the shared
 * selected-image state.
 */
package com.solleren.app.ui.ticket

import android.net.Uri

import androidx.compose.runtime.MutableState

internal class ClearSelectedImageAction(
    private val selectedImageUriState: MutableState<Uri?>
) : () -> Unit {
    override fun invoke() = writeSelectedImageUri(selectedImageUriState, null)
}
