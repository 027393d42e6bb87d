/*
 * Holds fixed text and icon content as composable lambda values that any slot taking a no-argument
 * composable can receive; each draws one fixed string or icon with set colours and sizes, using
 * MineColors for shared tones.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas of the mine screen that capture no state
object MineScreenTexts {

/**
 * Padding is on the text itself, so its box is 20 dp wider and 12 dp taller than the glyphs.
 */
@Suppress("unused")
internal val CheckinLabel: @Composable () -> Unit = { Text(
 text = "签到", modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp), color = Color(0xFFF163AC), fontSize = 12.sp, fontWeight = FontWeight.Black
 )
 } 

@Suppress("unused")
internal val SettingsIcon: @Composable () -> Unit = { Icon(Icons.Default.Settings, contentDescription = "设置", modifier = Modifier.size(22.dp), tint = MineColors.TextSecondary)
 } 

@Suppress("unused")
internal val ChangeEmailLabel: @Composable () -> Unit = { Text("修改邮箱", color = Color(0xFFE5E7EB), fontSize = 14.sp, fontWeight = FontWeight.Bold)
 } 

@Suppress("unused")
internal val ChangePasswordLabel: @Composable () -> Unit = { Text("修改密码", color = Color(0xFFE5E7EB), fontSize = 14.sp, fontWeight = FontWeight.Bold)
 } 

/**
 * Same size and weight as the two labels above, differing only in colour.
 */
@Suppress("unused")
internal val LogoutLabel: @Composable () -> Unit = { Text("退出登录", color = Color(0xFFFF5252), fontSize = 14.sp, fontWeight = FontWeight.Bold)
 }
}
