/*
 * Builds a click callback that checks the entered payment details and saves them for the selected
 * channel of the current user. Each click launches a coroutine in the given scope. It returns
 * silently when no user is loaded, and it stops at the first missing field with a toast. On a
 * successful response it stores the entry in a new copy of the wallets map. A failed response or
 * an exception only shows a toast and leaves the local state unchanged.
 */
package com.solleren.app.ui.mine

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.SaveWalletRequest
import com.solleren.app.data.User
import com.solleren.app.data.WalletInfo
import com.solleren.app.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun saveWalletAction(
    scope: CoroutineScope,
    user: State<User?>,
    tabValues: List<String>,
    context: Context,
    selectedTabIndex: MutableState<Int>,
    realName: MutableState<String>,
    account: MutableState<String>,
    actualQrcodeUrl: MutableState<String>,
    wallets: MutableState<Map<String, WalletInfo>>
): () -> Unit {
    return {
        scope.launch {
            val currentUser = user.value
            // Nothing is validated or sent until a user has loaded.
            if (currentUser == null) return@launch

            val userId: Int = currentUser.id

            // 验证必填字段
            if (selectedTabIndex.value != -1 && realName.value.isBlank() && tabValues[selectedTabIndex.value] != "usdt") {
                Toast.makeText(context, "请填写真实姓名", Toast.LENGTH_SHORT).show()
                return@launch
            }
            // The prompt wording depends on the channel, and getOrNull keeps this lookup from
            // throwing when the index is out of range.
            if (account.value.isBlank()) {
                Toast.makeText(
                    context,
                    if (tabValues.getOrNull(selectedTabIndex.value) == "usdt") "请填写收款地址" else "请填写收款账号",
                    Toast.LENGTH_SHORT
                ).show()
                return@launch
            }
            // The value checked and sent is actualQrcodeUrl, which the upload flow fills, not the
            // text shown in the URL field.
            if (actualQrcodeUrl.value.isBlank()) {
                Toast.makeText(context, "请上传或填写收款码地址", Toast.LENGTH_SHORT).show()
                return@launch
            }

            try {
                val apiService = RetrofitClient.apiService
                // The channel key is the string of the selected tab. The same key is used below
                // when the wallets map is updated.
                val response = apiService.saveWallet(
                    SaveWalletRequest(
                        userId = userId,
                        channel = tabValues[selectedTabIndex.value],
                        realName = realName.value,
                        account = account.value,
                        qrcodeUrl = actualQrcodeUrl.value
                    )
                )

                if (response.success) {
                    Toast.makeText(context, "收款信息已保存", Toast.LENGTH_SHORT).show()
                    // A new map is built and assigned so the state gets a new value. An earlier
                    // entry for the same channel is overwritten.
                    val newWallets = wallets.value.toMutableMap()
                    newWallets[tabValues[selectedTabIndex.value]] = WalletInfo(
                        realName = realName.value,
                        account = account.value,
                        qrcodeUrl = actualQrcodeUrl.value
                    )
                    wallets.value = newWallets
                } else {
                    // The server message is shown when present, with a generic failure text as the
                    // fallback.
                    Toast.makeText(context, response.message ?: "保存失败", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
                e.printStackTrace()
            }
        }
    }
}
