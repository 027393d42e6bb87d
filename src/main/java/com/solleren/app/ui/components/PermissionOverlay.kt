/*
 * Draws a dimmed full-screen overlay that asks the viewer to take one access step before watching
 * a video: log in, upgrade membership, or pay coins. The caller passes the access flags and one
 * callback per action, and the overlay picks a single prompt from the flags in a fixed priority.
 * Each action button only invokes its callback, so all navigation and payment logic lives with the
 * caller.
 */
package com.solleren.app.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shows at most one prompt per composition. If requireLogin, requireUpgrade and an unpaid
 * needCoinPayment are all false, only the dark backdrop is drawn. The modifier is applied to the
 * outer backdrop Box before the size and color modifiers.
 */
@Composable
fun PermissionOverlay(
    requireLogin: Boolean,
    requireUpgrade: Boolean,
    upgradeMemberName: String?,
    needCoinPayment: Boolean,
    hasCoinUnlocked: Boolean,
    insufficientBalance: Boolean,
    coinPrice: Int,
    userBalance: Double,
    onLogin: () -> Unit,
    onUpgrade: () -> Unit,
    onPayCoin: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The Black copy at alpha 0.7 dims whatever is drawn beneath the overlay, and contentAlignment
    // centers the prompt column inside the filled area.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.7f)),
        contentAlignment = Alignment.Center
    ) {
        // The 32dp padding keeps the centered prompt text away from the screen edges, and
        // horizontal centering lines the button up under the text.
        Column(
            modifier = Modifier.padding(32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Kotlin's when takes only the first true branch, so login outranks upgrade and
            // upgrade outranks coin payment. For example, requireLogin = true together with
            // requireUpgrade = true shows only the login button.
            when {
                requireLogin -> {
                    // The login branch shows a pink button and no explanatory text. indication =
                    // null removes the press ripple, and the remembered interaction source keeps
                    // one instance across recompositions while this branch stays active.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0xFFF472B6))
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = onLogin
                            )
                            .padding(horizontal = 28.dp, vertical = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "登录/注册",
                            style = TextStyle(
                                color = Color.White,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }
                requireUpgrade -> {
                    // A null upgradeMemberName falls back to a fixed generic membership label.
                    // That one value fills both the prompt sentence and the button caption, so the
                    // two always name the same level.
                    val levelName = upgradeMemberName ?: "高级会员"
                    Text(
                        text = "本视频为${levelName}专享，开通${levelName}观看完整版！",
                        textAlign = TextAlign.Center,
                        style = TextStyle(
                            color = Color.White,
                            fontSize = 18.sp
                        )
                    )
                    // The 14dp spacer separates the prompt text from its button, and the coin
                    // branch repeats the same gap.
                    Spacer(modifier = Modifier.height(14.dp))
                    // The upgrade button has the same shape, color, padding and ripple-free click
                    // as the login button, but it calls onUpgrade.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0xFFF472B6))
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = onUpgrade
                            )
                            .padding(horizontal = 28.dp, vertical = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "加入${levelName}",
                            style = TextStyle(
                                color = Color.White,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }
                // The coin prompt needs both a payment requirement and no existing unlock.
                // needCoinPayment = true with hasCoinUnlocked = true falls through every branch
                // and leaves only the backdrop.
                needCoinPayment && !hasCoinUnlocked -> {
                    // coinPrice is inserted as-is between the brackets, so coinPrice = 30 renders
                    // 【30】 in the prompt.
                    Text(
                        text = "需要支付【${coinPrice}】积分，一次支付，永久观看，不重复扣费，谢谢支持。",
                        textAlign = TextAlign.Center,
                        style = TextStyle(
                            color = Color.White,
                            fontSize = 18.sp
                        )
                    )
                    Spacer(modifier = Modifier.height(14.dp))
                    // This buy button only calls onPayCoin, and the caller decides whether a
                    // purchase can go ahead.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0xFFF472B6))
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = onPayCoin
                            )
                            .padding(horizontal = 28.dp, vertical = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "立即购买",
                            style = TextStyle(
                                color = Color.White,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }
            }
        }
    }
}
