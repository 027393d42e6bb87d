package com.solleren.app.ui.ticket

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

internal class LaunchImagePickerAction(
    private val imagePickerLauncher: ManagedActivityResultLauncher<String, Uri?>
) : () -> Unit {
    override fun invoke() = imagePickerLauncher.launch("image/*")
}
