/*
 * Asks the server to unlock a video for the current user, then does one of three things: reloads
 * the current episode, opens coin recharge, or shows a failure toast. On success it refreshes the
 * user through AuthViewModel. It then re-runs the caller's loadEpisode with the shared scope and
 * state holders. The coinPaymentInProgress flag is cleared on every exit, so the caller's payment
 * guard is released whatever the outcome.
 */
package com.solleren.app.ui.play

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.solleren.app.data.User
import com.solleren.app.data.VideoPlayDetail
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel

import kotlinx.coroutines.CoroutineScope

suspend fun unlockVideo(
    videoId: Int,
    context: Context,
    authViewModel: AuthViewModel,
    onNavigateToCoinRecharge: () -> Unit,
    user: State<User?>,
    currentEpisode: MutableState<Int>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    detail: MutableState<VideoPlayDetail>,
    coinPaymentInProgress: MutableState<Boolean>,
    loadEpisode: (
        CoroutineScope,
        Int,
        MutableState<Boolean>,
        MutableState<String>,
        State<User?>,
        MutableState<VideoPlayDetail>,
        MutableState<Int>,
        Int
    ) -> Unit
) {
    // The outer try exists only for its finally, so the flag is reset even if the inner handler or
    // a toast throws.
    try {
        try {
            // A missing user is sent as id 0.
            val response = RetrofitClient.apiService.unlockVideo(mapOf(
                "videoId" to videoId,
                "userId" to (user.value?.id ?: 0)
            ))

            if (response.success) {
                Toast.makeText(context, "解锁成功，继续播放", Toast.LENGTH_SHORT).show()
                authViewModel.refreshUser()
                // Passing currentEpisode.value reloads the same episode now that it is unlocked,
                // instead of restarting from another one.
                loadEpisode(scope, videoId, isLoading, errorMessage, user, detail, currentEpisode, currentEpisode.value)
            } else if (response.message?.contains("余额") == true || response.message?.contains("不足") == true) {
                Toast.makeText(context, "余额不足，请充值", Toast.LENGTH_SHORT).show()
                onNavigateToCoinRecharge()
            } else {
                Toast.makeText(context, response.message ?: "解锁失败", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "解锁失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    } finally {
        coinPaymentInProgress.value = false
    }
}
