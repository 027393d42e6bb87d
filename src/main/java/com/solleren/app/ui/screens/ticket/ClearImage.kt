/*
 * Callback that clears the chosen image by writing null into the shared URI state.
 */
package com.solleren.app.ui.screens.ticket

import android.net.Uri
import androidx.compose.runtime.MutableState

private class ClearImage(
    private val selectedImageUri: MutableState<Uri?>
) : () -> Unit {
    override fun invoke() {
        selectedImageUri.value = null
    }
}
