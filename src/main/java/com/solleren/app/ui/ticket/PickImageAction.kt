package com.solleren.app.ui.ticket

import android.net.Uri

/**
 * 选择图片操作
 */
private class PickImageAction(
    private val keyboardController: androidx.compose.ui.platform.SoftwareKeyboardController?,
    private val imagePickerLauncher: androidx.activity.compose.ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    override fun invoke() {
        keyboardController?.hide()
        imagePickerLauncher.launch("image/*")
    }
}
