package com.solleren.app.ui.screens.ticket

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

/**
 * Only image MIME types are offered; the Uri? result arrives through the launcher's callback.
 */
private class PickImage(
    private val imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    override fun invoke() {
        imagePickerLauncher.launch("image/*")
    }
}
