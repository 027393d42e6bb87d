/*
 * Builds the coin-recharge section of a lazy list: a plan picker, an amount grid, a payment-method
 * picker and a pay button, all sharing the state holders passed in. The pickers receive
 * selectedAmount and payType, and the button reads them together with user to decide whether it is
 * enabled and to build a CoinCreateOrderRequest. On click it launches a coroutine in the given
 * scope that asks the API to create an order. On success it opens the gateway URL with query
 * parameters through an ACTION_VIEW intent; otherwise it writes a message into errorMessage.
 */
package com.solleren.app.ui.mine

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.CoinCreateOrderRequest
import com.solleren.app.data.CoinPlanItem
import com.solleren.app.data.PaymentMethod
import com.solleren.app.data.User
import com.solleren.app.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements the function type (LazyListScope) -> Unit, so an instance can be passed wherever such
 * list content is expected, such as the content block of a LazyColumn.
 */
internal class CoinRechargeEntryItems(
    private val plans: MutableState<List<CoinPlanItem>>,
    private val selectedAmount: MutableState<Double?>,
    private val paymentMethods: MutableState<List<PaymentMethod>>,
    private val payType: MutableState<String>,
    private val user: State<User?>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val errorMessage: MutableState<String>
) : (LazyListScope) -> Unit {
    /**
     * Adds four items in a fixed order, with the pay button last, below the pickers that share its
     * state.
     */
    override fun invoke(list: LazyListScope) {
        list.item {
            CoinPlanPicker(plans, selectedAmount)
        }
        list.item {
            CoinRechargeAmountGrid(plans, selectedAmount)
        }
        list.item {
            PaymentMethodPicker(paymentMethods, payType)
        }
        list.item {
            // The button is enabled only when a user, an amount and a non-empty pay type are all
            // present.
            val enabled = selectedUser(user) != null && selectedAmountValue(selectedAmount) != null && selectedPayType(
                payType
            ).isNotEmpty()
            // The click handler reads the user id and the amount again when clicked and does
            // nothing if either is null.
            Button(
                onClick = {
                    val userId = selectedUser(user)?.id ?: return@Button
                    val amount = selectedAmountValue(selectedAmount) ?: return@Button
                    coroutineScope.launch {
                        // An exception thrown by the request or by starting the activity is caught
                        // here and turned into an error message.
                        try {
                            // The pay type is read when the coroutine runs, not captured at click
                            // time. The client and the return URL are fixed values.
                            val response = RetrofitClient.apiService.createCoinRechargeOrder(
                                CoinCreateOrderRequest(
                                    userId = userId,
                                    amount = amount,
                                    payType = selectedPayType(payType),
                                    client = "android",
                                    returnUrl = "aixv://payment/success?type=coin"
                                )
                            )
                            // Success needs three things: the success flag, a non-empty gateway
                            // and non-null params. Otherwise the server's message is shown, or a
                            // fixed fallback text when that message is null.
                            if (response.success && response.gateway.isNullOrEmpty().not() && response.params != null) {
                                // Entries are URL-encoded and joined, e.g. {a=1, b=x} gives "a=1&b=x".
                                val params =
                                    response.params.entries.joinToString("&") { (key, value) ->
                                        "${Uri.encode(key.toString())}=${Uri.encode(value.toString())}"
                                    }
                                // The gateway itself is not encoded. For example, gateway G with
                                // params {a=1, b=x} gives G?a=1&b=x.
                                val paymentUrl = "${response.gateway}?$params"
                                val intent = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(paymentUrl)
                                )
                                context.startActivity(intent)
                            } else {
                                setErrorMessage(errorMessage, response.message ?: "创建订单失败")
                            }
                        } catch (e: Exception) {
                            setErrorMessage(errorMessage, "下单失败: ${e.message}")
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                enabled = enabled,
                shape = RoundedCornerShape(999.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MineColors.Primary
                )
            ) {
                // The label shows the selected amount through formatAmount, or 0.00 when no amount
                // is chosen.
                Text(
                    "立即支付 ¥${selectedAmountValue(selectedAmount)?.formatAmount() ?: "0.00"}",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
