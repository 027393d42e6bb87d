/*
 * Uploads each picked inline image in list order and appends every returned filename to the image
 * list; a failed upload shows a toast and the loop goes on to the next Uri.
 */
package com.solleren.app.ui.community

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal suspend fun uploadInlineImages(uris: List<Uri>, context: Context, images: MutableState<List<String>>) {
    for (uri in uris) {
        try {
            val filename = uploadImage(context, uri, "community_inline")
            // A null result is skipped without a toast.
            if (filename != null) {
                setImages(images, getImages(images) + listOf(filename))
            }
        } catch (_: Exception) {
            Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show()
        }
    }
}
