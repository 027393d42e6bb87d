/*
 * Uploads a picked cover image from a suspending context and stores the returned filename as the
 * cover; any exception only shows a short failure toast.
 */
package com.solleren.app.ui.community

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun uploadCoverFromPicker(context: Context, uri: Uri, cover: MutableState<String>, coverInput: MutableState<String>) {
    try {
        val filename = uploadImage(context, uri, "community_cover")
        if (filename != null) {
            setCover(cover, filename)
            // The input shows just the last path segment, so "a/b/c.jpg" becomes "c.jpg".
            setCoverInput(coverInput, filename.substringAfterLast('/'))
        }
    } catch (_: Exception) {
        Toast.makeText(context, "封面上传失败", Toast.LENGTH_SHORT).show()
    }
}
