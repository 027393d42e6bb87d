/*
 * Calls the favorite-toggle API for a video; on success it flips the local favorited flag and
 * toasts the server's message, otherwise it only shows a toast.
 */
package com.solleren.app.ui.play

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.solleren.app.network.RetrofitClient

suspend fun toggleFavorite(uid: Int?, videoId: Int, context: Context, isFavorited: MutableState<Boolean>) {
    try {
        // A null user id is sent as 0.
        val response = RetrofitClient.apiService.toggleVideoFavorite(mapOf(
            "userId" to (uid ?: 0),
            "videoId" to videoId
        ))

        if (response.success) {
            // The flag is inverted locally rather than read from the response, so it stays correct
            // only if it matched the server before the call.
            isFavorited.value = !isFavorited.value
            Toast.makeText(context, response.message ?: "", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(context, response.message ?: "操作失败", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show()
    }
}
