/*
 * Composable content lambda that draws the given level text as a small, bold, white label with
 * compact padding.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds only the string, so every composition shows the same text and a new instance is needed to
 * show different text.
 */
internal class LevelTextContent(private val levelText: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = levelText,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
