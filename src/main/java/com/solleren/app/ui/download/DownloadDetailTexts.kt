/*
 * Holds three fixed text labels as composable lambda fields, so callers pass them straight into
 * content slots instead of writing the Text calls themselves. ShareLabel has a RowScope receiver,
 * so it can only be invoked inside a Row-style scope; the two copy labels take no receiver.
 */
package com.solleren.app.ui.download

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object DownloadDetailTexts {
    @JvmField
    val ShareLabel: @Composable RowScope.() -> Unit = @Composable {
        // Bold 13 sp grey text with no padding, unlike the copy labels.
        Text(
            text = "分享",
            color = Color(0xFF9CA3AF),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }

    /**
     * Same as CopyLabelLight except for colour; keep padding and size matching in both.
     */
    @JvmField
    val CopyLabel: @Composable () -> Unit = @Composable {
        // The padding sits inside the label, so any container drawn around it leaves 12 dp at the
        // sides and 6 dp above and below the text.
        Text(
            text = "复制",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = Color(0xFFF163AC),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
    }

    @JvmField
    val CopyLabelLight: @Composable () -> Unit = @Composable {
        Text(
            text = "复制",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = Color(0xFFF472B6),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
