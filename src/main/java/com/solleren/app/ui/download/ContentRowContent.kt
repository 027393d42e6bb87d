/*
 * Renders one row with a download's content text on the left and a copy button on the right;
 * tapping the button puts the full text on the system clipboard and confirms with a short toast.
 * The class is itself a composable function value, so an instance can be passed wherever
 * composable content is expected.
 */
package com.solleren.app.ui.download

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.DownloadDetail

internal class ContentRowContent(
    private val detail: DownloadDetail,
    private val clipboardManager: ClipboardManager,
    private val context: Context,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) keeps the default fill, so the text takes all width left after the button
            // is measured and the button ends up at the right edge. Long content is cut to one
            // line with an ellipsis, but copying still uses the whole string.
            Text(
                text = detail.downloadContent,
                modifier = Modifier.weight(1f),
                color = Color(0xFFE5E7EB),
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The background is the accent colour at 15% opacity, so the button shows as a faint
            // pill, and the whole surface is the tap target.
            Surface(
                shape = RoundedCornerShape(6.dp),
                color = Color(0xFFF163AC).copy(alpha = 0.15f),
                modifier = Modifier.clickable {
                    // Only the second argument is copied; the first is just the clip's label.
                    val clip = ClipData.newPlainText("下载内容", detail.downloadContent)
                    // setPrimaryClip replaces whatever the clipboard held before.
                    clipboardManager.setPrimaryClip(clip)
                    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
                },
            ) {
                Text(
                    "复制",
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                    color = Color(0xFFD2A8FF),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
            }
        }
    }
}
