/*
 * Tap handler for signing in today. If the held status is not yet signed, it launches a coroutine
 * that calls doCheckin and puts the server message or a fallback text into successMessage. It
 * shows the dialog in every outcome. Only a successful sign-in then refetches the status into
 * checkinStatus.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solleren.app.data.api.CheckinService
import com.solleren.app.data.api.CheckinStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class CheckinSignLauncher(
    private val status: CheckinStatus,
    private val coroutineScope: CoroutineScope,
    private val token: String,
    private val successMessage: MutableState<String>,
    private val showSuccessDialog: MutableState<Boolean>,
    private val checkinStatus: MutableState<CheckinStatus?>,
) : Function0<Unit> {
    override fun invoke() {
        // The check reads the status passed at construction, not the checkinStatus state.
        if (!status.todaySigned) {
            coroutineScope.launch {
                val result = CheckinService.doCheckin(token)
                if (result.isSuccess) {
                    val signResult = result.getOrThrow()
                    // Only an explicit false counts as failure; a null success falls into the
                    // success branch.
                    if (signResult.success == false) {
                        successMessage.value = signResult.message ?: "签到失败"
                        showSuccessDialog.value = true
                    } else {
                        successMessage.value = signResult.message ?: "签到成功"
                        showSuccessDialog.value = true
                        // 重新加载签到状态
                        val newStatus = CheckinService.getCheckinStatus(token)
                        newStatus.onSuccess {
                            checkinStatus.value = it
                        }
                    }
                } else {
                    successMessage.value = "网络异常，请稍后重试"
                    showSuccessDialog.value = true
                }
            }
        }
    }
}
