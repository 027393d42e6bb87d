/*
 * Shows a download's type label as small, padded, accent-coloured text. The class is a composable
 * function value, so an instance can be passed wherever composable content is expected; it has no
 * click handling or state of its own.
 */
package com.solleren.app.ui.download

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.DownloadDetail

internal class DownloadTypeLabelContent(
    private val detail: DownloadDetail,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = detail.downloadTypeLabel,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = Color(0xFFF163AC),
            fontSize = 12.sp,
        )
    }
}
