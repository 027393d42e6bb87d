/*
 * Shows an announcement in a rounded, pink-bordered dark card. The text scrolls inside a capped
 * height, and both the button and any dismiss request call onDismiss.
 */
package com.solleren.app.ui.common

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

/** 公告弹窗：标题、可滚动的公告内容和「知道了」按钮。 */
@Composable
fun AnnouncementDialog(
    content: String,
    onDismiss: () -> Unit
) {
    // Back presses and outside taps reach onDismiss through onDismissRequest, and the caller must
    // stop showing the dialog for it to close.
    Dialog(onDismissRequest = onDismiss) {
        // The border uses the button's pink at 70% alpha.
        Surface(
            shape = RoundedCornerShape(14.dp),
            color = Color(0xFF0F172A),
            border = BorderStroke(1.dp, Color(0xFFEC4899).copy(alpha = 0.7f))
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = "公告", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // heightIn caps the text at 360dp and verticalScroll lets longer content scroll
                // within it, so the button stays in view, while short text takes only the height
                // it needs.
                Text(
                    text = content,
                    modifier = Modifier
                        .padding(vertical = 12.dp)
                        .heightIn(max = 360.dp)
                        .verticalScroll(rememberScrollState()),
                    color = Color(0xFFE5E7EB),
                    fontSize = 14.sp,
                    lineHeight = 21.sp
                )
                // A 999dp corner radius is more than half the button height, so the corners round
                // fully into a pill.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(999.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFEC4899))
                ) {
                    Text(text = "知道了", color = Color.White, fontSize = 14.sp)
                }
            }
        }
    }
}
