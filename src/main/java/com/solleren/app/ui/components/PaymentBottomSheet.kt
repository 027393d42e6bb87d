/*
 * Shows a modal bottom sheet listing payment channels for one amount and order type, and turns a
 * tap on a channel into a created order whose pay URL is opened in another activity. Channels come
 * first from MembershipManager's synchronous cache, and a LaunchedEffect fetches them with the
 * suspending call only when that cache is empty. PaymentBottomSheet owns the loading and
 * submitting state and hands flags and a click lambda to PaymentMethodRow, which picks the icon
 * and trailing indicator. One isSubmitting flag blocks taps on every row and blocks dismissal
 * until the order coroutine's finally block clears it.
 */
package com.solleren.app.ui.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.CurrencyBitcoin
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.api.PaymentChannel
import com.solleren.app.data.api.PaymentService
import com.solleren.app.data.manager.MembershipManager
import com.solleren.app.ui.theme.LocalIsDarkTheme
import kotlinx.coroutines.launch

/**
 * 支付方式选择 BottomSheet（底部弹出）
 * 有缓存时直接显示缓存渠道，无缓存时再请求最新渠道
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaymentBottomSheet(
    show: Boolean,
    amount: Double,
    orderType: String,
    pkgId: Int? = null,
    userCouponId: Int? = null,
    token: String,
    onDismiss: () -> Unit,
    onOrderCreated: (orderNo: String) -> Unit,
    onMessage: (String) -> Unit
) {
    // When show is false nothing below is composed, so the remembered state leaves composition and
    // the next time the sheet shows it starts again from the cache.
    if (!show) return

    val context = LocalContext.current
    val isDark = LocalIsDarkTheme.current

    val membershipManager = remember { MembershipManager.getInstance(context) }
    var channels by remember { mutableStateOf(membershipManager.getPaymentChannelsSync()) }
    // The spinner starts on only when the cache is empty, so a cached list is drawn from the first
    // frame with no loading flash.
    var isLoading by remember { mutableStateOf(membershipManager.getPaymentChannelsSync().isEmpty()) }
    var isSubmitting by remember { mutableStateOf(false) }
    // Records which channel is being submitted so that only its row shows a spinner; a stale value
    // does no harm because isCurrentLoading also requires isSubmitting.
    var submittingCode by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    // 加载渠道：优先显示缓存，无缓存时再请求
    LaunchedEffect(show) {
        if (!show) return@LaunchedEffect

        // 1. 先从缓存立即显示
        val cached = membershipManager.getPaymentChannelsSync()
        // The effect is keyed on show, so it runs once each time the sheet enters composition.
        if (cached.isNotEmpty()) {
            android.util.Log.d("Payment", "从缓存获取到 ${cached.size} 个支付方式")
            channels = cached
            isLoading = false
        }

        // 2. 有缓存则不再请求
        if (channels.isNotEmpty()) return@LaunchedEffect

        // 无缓存，显示 loading 并请求
        isLoading = true
        try {
            // Network fetch, reached only when no channels are known; the spinner stays up until
            // it returns or throws.
            val latest = membershipManager.getPaymentChannels()
            if (latest.isNotEmpty()) {
                android.util.Log.d("Payment", "获取到最新的 ${latest.size} 个支付方式")
                channels = latest
            } else {
                // An empty answer leaves channels empty, so once isLoading turns false the "no
                // payment methods" placeholder is shown under this message.
                onMessage("获取支付方式失败")
            }
        } catch (e: Exception) {
            android.util.Log.e("Payment", "获取支付方式失败", e)
            if (channels.isEmpty()) onMessage("获取支付方式失败")
        }
        // Runs after a list, an empty answer or a caught exception alike, so the spinner is
        // cleared in each of these cases.
        isLoading = false
    }

    // Skipping the partial state opens the sheet fully expanded at once.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Swipes and outside taps are ignored while an order is being created, so the coroutine's
    // callbacks never run against a dismissed sheet.
    ModalBottomSheet(
        onDismissRequest = { if (!isSubmitting) onDismiss() },
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        containerColor = if (isDark) Color(0xFF1E1E1E) else Color.White
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(bottom = 48.dp)
        ) {
            Text("选择支付方式", fontSize = 18.sp, fontWeight = FontWeight.Bold,
                color = if (isDark) Color.White else Color.Black,
                modifier = Modifier.padding(bottom = 4.dp))
            // Formats to two decimals, for example an amount of 9.5 shows as ¥9.50.
            Text(
                "支付金额 ¥${String.format("%.2f", amount)}",
                fontSize = 14.sp,
                color = if (isDark) Color.White.copy(alpha = 0.6f) else Color.Black.copy(alpha = 0.5f),
                modifier = Modifier.padding(bottom = 20.dp)
            )

            if (isLoading) {
                Box(modifier = Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = Color(0xFFF5C563))
                }
            } else if (channels.isEmpty()) {
                Box(modifier = Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
                    Text("暂无可用支付方式", color = if (isDark) Color.White.copy(alpha = 0.5f) else Color.Black.copy(alpha = 0.4f))
                }
            } else {
                channels.forEach { channel ->
                    val isCurrentLoading = isSubmitting && submittingCode == channel.channelCode
                    PaymentMethodRow(
                        channel = channel,
                        isDark = isDark,
                        isSubmitting = isSubmitting,
                        isCurrentLoading = isCurrentLoading,
                        onClick = {
                            if (!isSubmitting) {
                                // The flag is set before launching, so a second tap is rejected by
                                // the check above and every row's clickable is disabled on the
                                // next recomposition.
                                isSubmitting = true
                                submittingCode = channel.channelCode
                                scope.launch {
                                    try {
                                        android.util.Log.d("Payment", "创建订单: channelId=${channel.id} code=${channel.channelCode} type=$orderType amount=$amount")
                                        // Only "coin" orders send the amount; any other order type
                                        // sends null and passes pkgId and userCouponId as given.
                                        val result = PaymentService.createOrder(
                                            channelId = channel.id,
                                            channelCode = channel.channelCode,
                                            orderType = orderType,
                                            amount = if (orderType == "coin") amount else null,
                                            pkgId = pkgId,
                                            userCouponId = userCouponId,
                                            token = token
                                        )
                                        // A Result holds either a value or a failure, so exactly
                                        // one of this block and the onFailure block below runs.
                                        result.getOrNull()?.let { r ->
                                            android.util.Log.d("Payment", "订单结果: success=${r.success} payUrl=${r.payUrl} msg=${r.message}")
                                            // A response counts as usable only when it reports
                                            // success and carries a non-empty payUrl; anything
                                            // else shows the server message or a fallback.
                                            if (r.success && !r.payUrl.isNullOrEmpty()) {
                                                try {
                                                    // Hands the URL to whatever activity handles
                                                    // ACTION_VIEW; if none can start, only a message is
                                                    // shown and the order is still reported and the
                                                    // sheet closed.
                                                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(r.payUrl)))
                                                } catch (e: Exception) { onMessage("无法打开支付页面") }
                                                // A missing order number reaches the caller as an
                                                // empty string.
                                                onOrderCreated(r.orderNo ?: "")
                                                onDismiss()
                                            } else {
                                                onMessage(r.message ?: "创建订单失败")
                                            }
                                        }
                                        result.onFailure { e ->
                                            android.util.Log.e("Payment", "创建订单失败", e)
                                            onMessage("创建订单失败: ${e.message}")
                                        }
                                    } catch (e: Exception) {
                                        // Catches exceptions thrown outside the Result, such as
                                        // from startActivity's surroundings or the callbacks
                                        // themselves.
                                        android.util.Log.e("Payment", "支付异常", e)
                                        onMessage("支付失败: ${e.message}")
                                    } finally {
                                        // Clears the lock on every path, so after a failure the
                                        // rows become tappable again for another attempt.
                                        isSubmitting = false
                                    }
                                }
                            }
                        }
                    )
                    // Draws a divider between rows but not after the last one, by comparing each
                    // channel with channels.last().
                    if (channel != channels.last()) {
                        Divider(
                            thickness = 0.5.dp,
                            color = if (isDark) Color.White.copy(alpha = 0.08f) else Color(0xFFF0F0F0)
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun PaymentMethodRow(
    channel: PaymentChannel,
    isDark: Boolean,
    isSubmitting: Boolean,
    isCurrentLoading: Boolean,
    onClick: () -> Unit
) {
    // The code is lowercased before matching, so "AliPay" and "alipay" both get the blue wallet
    // icon; named and numeric codes share branches, and any other code falls back to a grey
    // generic payment icon.
    val (icon, iconColor) = when (channel.channelCode.lowercase()) {
        "alipay", "937" -> Icons.Default.AccountBalanceWallet to Color(0xFF1677FF)
        "wxpay", "938" -> Icons.Default.Chat to Color(0xFF07C160)
        "955" -> Icons.Default.CurrencyBitcoin to Color(0xFF26A17B)
        else -> Icons.Default.Payment to Color(0xFF999999)
    }

    Row(
        modifier = Modifier.fillMaxWidth()
            .clickable(enabled = !isSubmitting) {
                android.util.Log.d("Payment", "点击支付方式: ${channel.name} code=${channel.channelCode}")
                onClick()
            }
            .padding(vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(28.dp), tint = iconColor)
        Spacer(Modifier.width(16.dp))
        // The weight makes the name take the remaining width, pushing the trailing indicator to
        // the right edge.
        Text(channel.name, modifier = Modifier.weight(1f),
            color = if (isDark) Color.White else Color.Black, fontSize = 16.sp)

        // The spinner replaces the chevron only on the row whose code matches the one being
        // submitted.
        if (isCurrentLoading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color(0xFFF5C563), strokeWidth = 2.dp)
        } else {
            Icon(Icons.Default.ChevronRight, contentDescription = null, modifier = Modifier.size(20.dp),
                tint = if (isDark) Color.White.copy(alpha = 0.3f) else Color.Black.copy(alpha = 0.2f))
        }
    }
}
