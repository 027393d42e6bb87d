/*
 * Handles the confirm action of the unlock dialog by closing it, then either opening MainActivity
 * on the coin-recharge route when the balance is short or calling unlockDownload for a signed-in
 * user. unlockDownload sends the unlock request inside the given coroutine scope. On success it
 * writes the remaining coins into the stored user, refreshes the profile and fills the shared
 * detail state so the link and password appear. Refusals and exceptions only show a short toast.
 */
package com.solleren.app.ui.download

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.MainActivity
import com.solleren.app.data.DownloadDetail
import com.solleren.app.data.User
import com.solleren.app.repository.UserRepository
import com.solleren.app.ui.auth.AuthViewModel
import android.widget.Toast
import com.solleren.app.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class UnlockOrRecharge(private val isBalanceInsufficient: Boolean, private val context: Context, private val currentUser: User?, private val currentDetail: DownloadDetail, private val showUnlockDialog: MutableState<Boolean>, private val scope: CoroutineScope, private val userRepository: UserRepository, private val authViewModel: AuthViewModel, private val user: State<User?>, private val detail: MutableState<DownloadDetail?>) : () -> Unit {
    override fun invoke() {
        setShowUnlockDialog(showUnlockDialog, false)
        // The flag is fixed when the callback is built, so it reflects the balance at that moment
        // rather than at click time.
        if (isBalanceInsufficient) {
            val intent = Intent(context, MainActivity::class.java).apply {
                putExtra("startRoute", "coin_recharge")
            }
            context.startActivity(intent)
        } else if (currentUser != null) {
            unlockDownload(scope, context, userRepository, authViewModel, user, detail, currentDetail.id, currentUser.id)
        }
    }
}

/**
 * Unlocks the item with coins. On success the new balance is stored, the profile refreshed and the
 * link and password shown; a refusal only shows the server's message.
 */
internal fun unlockDownload(
    scope: CoroutineScope,
    context: Context,
    userRepository: UserRepository,
    authViewModel: AuthViewModel,
    user: State<User?>,
    detail: MutableState<DownloadDetail?>,
    downloadId: Int,
    userId: Int
) {
    scope.launch {
        try {
            val response = RetrofitClient.apiService.unlockDownload(userId, downloadId)
            if (response.success) {
                val remaining = response.remainingCoins
                val current = user.value
                // The balance is saved only when the server returns remaining coins and a user is
                // loaded; otherwise only refreshUser runs.
                if (remaining != null && current != null) userRepository.saveUser(current.copy(balance = remaining.toDouble()))
                authViewModel.refreshUser()
                // If detail is already null, the safe call leaves it null; a missing link or
                // password becomes an empty string.
                detail.value = detail.value?.copy(
                    downloadContent = response.download_content.orEmpty(),
                    password = response.password.orEmpty(),
                    hasBought = true,
                    hasValid = true,
                    canView = true
                )
                Toast.makeText(context, response.message ?: "解锁成功", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, response.message ?: "解锁失败", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "解锁失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
