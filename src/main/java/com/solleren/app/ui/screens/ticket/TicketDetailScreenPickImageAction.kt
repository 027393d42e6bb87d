/*
 * Opens the system content picker limited to image MIME types; the chosen Uri goes to the
 * launcher's callback.
 */
package com.solleren.app.ui.screens.ticket

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class TicketDetailScreenPickImageAction(
    private val imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    override fun invoke() {
        imagePickerLauncher.launch("image/*")
    }
}
