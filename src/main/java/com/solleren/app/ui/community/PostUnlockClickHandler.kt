package com.solleren.app.ui.community

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.User
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.auth.runLoginRequired
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 帖子解锁点击处理器
 * 
 * 核心功能:
 * 1. 根据权限类型处理不同的点击行为
 * 2. 金币权限: 在登录检查通过后执行解锁逻辑
 * 3. VIP/SVIP权限: 显示确认对话框
 * 4. 自动处理登录状态检查
 * 
 * 支持的权限类型:
 * - "vip": VIP专用内容
 * - "svip": SVIP专用内容  
 * - "coin": 金币购买内容
 * 
 * @param permission 权限类型
 * @param scope 协程作用域
 * @param context 应用上下文
 * @param authViewModel 认证 ViewModel
 * @param coinAmount 解锁所需金币数
 * @param postId 帖子ID
 * @param onUnlocked 解锁成功回调
 * @param user 当前用户状态
 * @param confirmDialogType 确认对话框类型状态（vip/svip）
 * @param showConfirmDialog 显示确认对话框状态
 */
class PostUnlockClickHandler(
    private val permission: String,
    private val scope: CoroutineScope,
    private val context: Context,
    private val authViewModel: AuthViewModel,
    private val coinAmount: Int,
    private val postId: Int,
    private val onUnlocked: () -> Unit,
    private val user: State<User?>,
    private val confirmDialogType: MutableState<String?>,
    private val showConfirmDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        // Matching ignores case, and a permission other than coin, vip or svip makes the click do
        // nothing.
        when (permission.lowercase()) {
            "coin" -> {
                // The login check runs in a coroutine, so the click returns at once; the coin
                // unlock itself goes through PostUnlockLoginCallback, which also gets the dialog
                // states.
                scope.launch {
                    runLoginRequired(
                        context,
                        authViewModel,
                        PostUnlockLoginCallback(
                            coinAmount = coinAmount,
                            postId = postId,
                            context = context,
                            onUnlocked = onUnlocked,
                            user = user,
                            confirmDialogType = confirmDialogType,
                            showConfirmDialog = showConfirmDialog
                        )
                    )
                }
            }
            "vip", "svip" -> {
                // The lowercased value is stored, so "VIP" and "vip" give the same dialog type,
                // and it is set before the dialog is shown.
                confirmDialogType.value = permission.lowercase()
                showConfirmDialog.value = true
            }
        }
    }
}
