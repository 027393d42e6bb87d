/*
 * Builds a click callback that opens the content picker limited to image MIME types.
 */
package com.solleren.app.ui.mine

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal fun pickImageAction(
    imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>
): () -> Unit {
    return {
        imagePickerLauncher.launch("image/*")
    }
}
