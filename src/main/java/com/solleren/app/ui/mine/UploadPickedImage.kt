/*
 * Uploads a picked image for the current user. The first value of the returned pair goes to
 * actualQrcodeUrl and the second to qrcodeUrl. A null result or an exception clears both, and the
 * finally block always resets isUploading.
 */
package com.solleren.app.ui.mine

import android.content.Context
import android.net.Uri
import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.User

internal suspend fun uploadPickedImage(
    user: State<User?>,
    uri: Uri,
    context: Context,
    isUploading: MutableState<Boolean>,
    qrcodeUrl: MutableState<String>,
    actualQrcodeUrl: MutableState<String>
) {
    // Without a user the function returns before setting the uploading flag.
    val userId = user.value?.id ?: return

    isUploading.value = true
    // The placeholder shows in the URL field until the result replaces it.
    qrcodeUrl.value = "正在上传中..."

    try {
        val result = uploadQRCode(userId, uri)
        if (result != null) {
            actualQrcodeUrl.value = result.first
            qrcodeUrl.value = result.second
            Toast.makeText(context, "图片上传成功", Toast.LENGTH_SHORT).show()
        } else {
            actualQrcodeUrl.value = ""
            qrcodeUrl.value = ""
            Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show()
        }
    } catch (e: CancellationException) {
        // Rethrowing keeps cancellation working instead of reporting it as an upload error.
        throw e
    } catch (e: Exception) {
        actualQrcodeUrl.value = ""
        qrcodeUrl.value = ""
        Toast.makeText(context, "上传错误: ${e.message}", Toast.LENGTH_SHORT).show()
        e.printStackTrace()
    } finally {
        isUploading.value = false
    }
}
