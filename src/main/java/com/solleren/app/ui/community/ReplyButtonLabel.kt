/*
 * Holds a bold 11 sp gray text label as a RowScope lambda, which matches the content slot of
 * Material 3 buttons.
 */
package com.solleren.app.ui.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val replyButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "回复",
            color = Color(0xFF9CA3AF),
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
