/*
 * Decides, from the user's balance, whether to ask for a recharge or to buy the community post. If
 * the balance is too low, it only sets the shared dialog state for the caller to show. Otherwise
 * it calls the buy endpoint and runs onUnlocked only on success.
 */
package com.solleren.app.ui.community

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.User
import com.solleren.app.network.RetrofitClient

internal suspend fun buyPostWithCoins(
    coinAmount: Int,
    postId: Int,
    context: Context,
    onUnlocked: () -> Unit,
    userState: State<User?>,
    confirmDialogType: MutableState<String>,
    showConfirmDialog: MutableState<Boolean>,
) {
    // A missing user counts as balance 0.0, so any positive price, for example 5 coins, goes to
    // the recharge branch.
    val userBalance = userState.value?.balance ?: 0.0
    if (userBalance < coinAmount) {
        // 余额不足，显示充值对话框
        confirmDialogType.value = "coin_recharge"
        showConfirmDialog.value = true
    } else {
        // 余额充足，使用余额购买
        val userId = userState.value?.id ?: 0
        val buyResponse = RetrofitClient.apiService.buyCommunityPost(userId, postId)
        if (buyResponse.success) {
            Toast.makeText(context, "购买成功", Toast.LENGTH_SHORT).show()
            onUnlocked()
        } else {
            Toast.makeText(context, buyResponse.message ?: "购买失败", Toast.LENGTH_SHORT).show()
        }
    }
}
