/*
 * Defines fixed dp sizes for buttons, input fields and corners on one object.
 */
package com.solleren.app.ui.mine

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Heights step by 8 dp: 40, 48, 56.
 */
object AppDimens {
    val ButtonHeight: Dp = 40.dp
    val LargeButtonHeight: Dp = 48.dp
    val InputFieldHeight: Dp = 56.dp
    val CornerRadius: Dp = 8.dp
}
