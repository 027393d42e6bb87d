/*
 * Top-level composable lambda drawing a fixed title in MineColors.TextPrimary.
 */
package com.solleren.app.ui.mine

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val transactionRecordsTitle: @Composable () -> Unit = { Text("交易记录", color = MineColors.TextPrimary)
 }
