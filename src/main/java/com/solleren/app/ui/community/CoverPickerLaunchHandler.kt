package com.solleren.app.ui.community

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class CoverPickerLaunchHandler(private val coverPickerLauncher: ManagedActivityResultLauncher<String, Uri?>) : () -> Unit {
    override fun invoke() {
        // This MIME filter limits the picker to images of any format.
        coverPickerLauncher.launch("image/*")
    }
}
