/*
 * Renders a download's password in one row with a copy button; tapping the button replaces the
 * clipboard's primary clip with the full password and shows a short toast. It follows the same
 * layout and copy flow as the content row. Here the password is larger, bold and letter-spaced,
 * and its weight does not fill the row.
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

internal class PasswordRowContent(
    private val detail: DownloadDetail,
    private val clipboardManager: ClipboardManager,
    private val context: Context,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A short password leaves free width, which falls between the text and the button. A long
        // one is capped at the width left after the button and ends in an ellipsis, while copying
        // still takes the full value.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The password is weighted without fill, so the copy button is measured first.
            // SpaceBetween then places the copy button at the far end of the row.
            Text(
                text = detail.password,
                modifier = Modifier.weight(1f, fill = false),
                color = Color(0xFFF472B6),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 2.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // This is the same pill as in the content row: the accent colour at 15% opacity, with
            // the whole surface as the tap target.
            Surface(
                shape = RoundedCornerShape(6.dp),
                color = Color(0xFFF472B6).copy(alpha = 0.15f),
                modifier = Modifier.clickable {
                    val clip = ClipData.newPlainText("提取密码", detail.password)
                    // This overwrites any earlier clipboard content, including a value copied from
                    // the content row, so a user who wants both has to paste in between.
                    clipboardManager.setPrimaryClip(clip)
                    Toast.makeText(context, "已复制密码", Toast.LENGTH_SHORT).show()
                },
            ) {
                // The button text keeps maxLines = 1 so a narrow row cannot wrap it and grow the
                // button's height.
                Text(
                    "复制",
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                    color = Color(0xFFF0883E),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
            }
        }
    }
}
