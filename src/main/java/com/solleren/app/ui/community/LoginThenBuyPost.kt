/*
 * Buys a community post inside the block passed to runLoginRequired, shows the result in a toast
 * and calls onUnlocked on success. Unlike buyPostWithCoins, it does not check the balance first.
 */
package com.solleren.app.ui.community

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.solleren.app.data.User
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.auth.runLoginRequired

internal suspend fun loginThenBuyPost(
    context: Context,
    authViewModel: AuthViewModel,
    postId: Int,
    onUnlocked: () -> Unit,
    userState: State<User?>,
) {
    runLoginRequired(context, authViewModel) {
        // The id is read inside the block, so it reflects the user state when the block runs. A
        // null user sends id 0.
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
