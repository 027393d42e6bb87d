/*
 * Submits a withdrawal for the current user when invoked, and writes every outcome into Compose
 * state holders supplied by the caller. The launched coroutine reads the user, clears both
 * messages and validates the amount text. It then calls submitWithdraw, and on success shows the
 * dialog, clears the amount and refetches balance and records. The top-level helpers only read or
 * assign a state's value.
 */
package com.solleren.app.ui.mine

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.User
import com.solleren.app.data.WithdrawRequest
import com.solleren.app.data.WithdrawalRecord
import com.solleren.app.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements () -> Unit so an instance can be passed as a plain callback; each invoke launches its
 * own coroutine in scope.
 */
private class WithdrawLauncher(
    private val scope: CoroutineScope,
    private val userState: State<User?>,
    private val successMessage: MutableState<String?>,
    private val errorMessage: MutableState<String?>,
    private val amount: MutableState<String>,
    private val selectedMethod: MutableState<String>,
    private val showSuccessDialog: MutableState<Boolean>,
    private val balance: MutableState<String>,
    private val records: MutableState<List<WithdrawalRecord>>
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            val user = readUser(userState)
            // With no user it returns before the messages are cleared, so any earlier message
            // stays on screen.
            if (user == null) return@launch
            val uid = user.id

            setSuccessMessage(successMessage, null)
            setErrorMessage(errorMessage, null)

            try {
                val amountValue = readAmount(amount).toDoubleOrNull()
                // For example, "12.5" parses to 12.5 and continues; "0", "-3", "" and "abc" all
                // stop here with an error message and no request is sent.
                if (amountValue == null || amountValue <= 0) {
                    setErrorMessage(errorMessage, "请输入正确的金额")
                    return@launch
                }
                val response = RetrofitClient.apiService.submitWithdraw(
                    WithdrawRequest(
                        uid,
                        readSelectedMethod(selectedMethod),
                        amountValue
                    )
                )
                // A null message falls back to a fixed text; the amount field is left unchanged.
                if (!response.success) {
                    setErrorMessage(errorMessage, response.message ?: "提交失败")
                    return@launch
                }
                setShowSuccessDialog(showSuccessDialog, true)
                setAmount(amount, "")
                // Reload balance and records after a successful submission
                val refresh = try {
                    RetrofitClient.apiService.getWithdrawalsInfo(uid, 1)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // If the refresh throws or reports failure, balance and records keep their old
                // values while the success dialog still shows.
                if (refresh != null && refresh.success) {
                    setBalance(balance, refresh.balance)
                    setRecords(records, refresh.records)
                }
            } catch (e: Exception) {
                // Failures from the refresh call are handled above, so no error message appears
                // alongside the success dialog.
                setErrorMessage(errorMessage, "网络错误: ${e.message}")
                // An exception from submitWithdraw skips the dialog and the amount reset.
                e.printStackTrace()
            }
        }
    }
}

/**
 * Assigning value here makes Compose recompose whatever reads that state.
 */
private fun readSelectedMethod(state: MutableState<String>): String = state.value

private fun setSuccessMessage(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun setErrorMessage(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun readAmount(state: MutableState<String>): String = state.value

private fun setAmount(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setShowSuccessDialog(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setBalance(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setRecords(state: MutableState<List<WithdrawalRecord>>, value: List<WithdrawalRecord>) {
    state.value = value
}

private fun readUser(state: State<User?>): User? = state.value
