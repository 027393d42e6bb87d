/*
 * Builds the withdrawal form as a composable lambda: a row of method chips, an amount field, a
 * note and a submit button. Every form value and result is a MutableState or State passed in, so
 * the caller owns that state and sees each change made here. Tapping submit runs a coroutine on
 * the given scope that checks login and amount, posts the withdraw request and, on success, starts
 * a second request that refreshes balance and records. An atomic flag stops further taps from
 * starting another submission while one is still running.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solleren.app.data.User
import com.solleren.app.data.WithdrawalRecord

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import java.util.concurrent.atomic.AtomicBoolean

/** 提现方式 + 金额 + 提交 */
class WithdrawColumnContent(
    private val amount: MutableState<String>,
    private val availableMethods: MutableState<List<String>>,
    private val selectedMethod: MutableState<String>,
    private val scope: CoroutineScope,
    private val user: State<User>,
    private val successMessage: MutableState<String?>,
    private val errorMessage: MutableState<String?>,
    private val showSuccessDialog: MutableState<Boolean>,
    private val balance: MutableState<String>,
    private val records: MutableState<List<WithdrawalRecord>>
) {

    /**
     * Set by compareAndSet when the button is tapped and cleared in invokeOnCompletion, so it
     * resets after early returns, success, failure or cancellation alike.
     */
    private val submitting = AtomicBoolean(false)

    /**
     * Callers invoke the instance to get the content lambda; each call builds a new lambda that
     * reads the shared states when composed.
     */
    operator fun invoke(): @Composable ColumnScope.() -> Unit =
        {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text("提现方式", color = Color.White, fontSize = 14.sp, modifier = Modifier.padding(bottom = 8.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    // An empty list renders no chips; a chip is selected only when its code string
                    // equals selectedMethod, and known codes get Chinese labels while any other
                    // code is shown as is.
                    availableMethods.value.forEach { method ->
                        val isSelected = selectedMethod.value == method
                        FilterChip(
                            selected = isSelected,
                            onClick = { selectedMethod.value = method },
                            label = {
                                val label = when (method) {
                                    "alipay" -> "支付宝"
                                    "wechat" -> "微信钱包"
                                    "bank_card" -> "银行卡"
                                    else -> method
                                }
                                Text(label, fontSize = 14.sp)
                            }
                        )
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))
                Text("提现金额", color = Color.White, fontSize = 14.sp, modifier = Modifier.padding(bottom = 8.dp))
                OutlinedTextField(
                    value = amount.value,
                    onValueChange = { value ->
                        if (value.isEmpty() || value.matches(Regex("^\\d*\\.?\\d{0,2}\$"))) {
                            amount.value = value
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("请输入提现金额", color = Color.Gray) },
                    colors = inputFieldColors()
                )
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = "提交后将生成一条待处理的提现申请，实际打款由管理员在线下审核并处理。",
                    color = Color.Gray,
                    fontSize = 12.sp
                )
                Spacer(modifier = Modifier.height(16.dp))
                Button(
                    onClick = {
                        if (submitting.compareAndSet(false, true)) scope.launch {
                            // The returns below exit only this coroutine, and the completion
                            // handler still clears the submitting flag.
                            val token = user.value?.token ?: run {
                                errorMessage.value = "请先登录"
                                return@launch
                            }
                            // Text the regex allows but that is not a number, such as ".", parses
                            // to null; "0" or "0.00" parse to zero; both cases fail here.
                            val amt = amount.value.toDoubleOrNull()
                            if (amt == null || amt <= 0) {
                                errorMessage.value = "请输入有效的提现金额"
                                return@launch
                            }
                            // An empty or unknown selection sends a null method, while methodName
                            // still carries the raw selected value.
                            val methodLabel = when (selectedMethod.value) {
                                "alipay" -> "alipay"
                                "wechat" -> "wechat"
                                "bank_card" -> "bank_card"
                                else -> null
                            }
                            try {
                                // A new service is created for each request, and the token is sent
                                // as a Bearer authorization value.
                                val res = ApiClient.create<ApiService>().withdraw(
                                    "Bearer $token",
                                    WithdrawRequest(
                                        amount = amt,
                                        method = methodLabel,
                                        methodName = selectedMethod.value
                                    )
                                )
                                if (res.success) {
                                    successMessage.value = "提现申请已提交，等待审核"
                                    showSuccessDialog.value = true
                                    // Clearing the amount only after success keeps the typed value
                                    // on the screen when submission fails.
                                    amount.value = ""
                                    // This launches on the outer scope rather than as a child of
                                    // the submit coroutine, so the submitting flag can reset
                                    // before the refresh ends; any refresh failure is swallowed,
                                    // leaving the old balance and records.
                                    scope.launch {
                                        try {
                                            val summary = ApiClient.create<ApiService>().getWithdrawalSummary("Bearer $token")
                                            if (summary.success && summary.data != null) {
                                                val available = summary.data["available"] as? Number
                                                // A missing or non-numeric "available" shows as
                                                // 0.00; for example 1234.5 becomes "1234.50".
                                                balance.value = String.format("%.2f", available?.toDouble() ?: 0.0)
                                                // Items that are not maps are dropped, and missing
                                                // fields default to 0, 0.0 or an empty string; a
                                                // missing list replaces the records with an empty
                                                // list.
                                                val wds = (summary.data["withdrawals"] as? List<*>)?.mapNotNull { item ->
                                                    val map = item as? Map<*, *> ?: return@mapNotNull null
                                                    WithdrawalRecord(
                                                        id = (map["id"] as? Number)?.toInt() ?: 0,
                                                        amount = (map["amount"] as? Number)?.toDouble() ?: 0.0,
                                                        status = map["status"]?.toString() ?: "",
                                                        created_at = map["created_at"]?.toString() ?: ""
                                                    )
                                                } ?: emptyList()
                                                records.value = wds
                                            }
                                        } catch (_: Exception) { }
                                    }
                                } else {
                                    // Falls back to a generic failure text when the server gives
                                    // no message.
                                    errorMessage.value = res.message ?: "提现失败，请稍后再试"
                                }
                            } catch (e: Exception) {
                                // Network and parsing errors land here, and the exception message
                                // is shown after the failure prefix.
                                errorMessage.value = "提现失败：${e.message ?: "网络错误"}"
                            }
                        }.invokeOnCompletion { submitting.set(false) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = MineColors.Primary)
                ) {
                    Text("提交提现", fontWeight = FontWeight.Bold)
                }
            }
        }
}
