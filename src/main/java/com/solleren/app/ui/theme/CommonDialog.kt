/*
 * Shows a modal message dialog: a dimmed backdrop centers a bordered card holding the message text
 * and a single confirmation button. Back press, a tap outside and the button all call the same
 * onDismiss, so the caller owns visibility and closes the dialog by no longer composing this
 * function.
 */
package com.solleren.app.ui.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * The caller's modifier is applied only to the card Surface, not to the backdrop, so it can adjust
 * the card within the 220 to 320 dp width clamp.
 */
@Composable
fun CommonDialog(
    message: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true
        )
    ) {
        // The Box fills the dialog content and paints black with alpha 0x59, roughly 35 percent
        // opacity, behind the card.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0x59000000)),
            contentAlignment = Alignment.Center
        ) {
            // widthIn keeps the card between 220 and 320 dp, so a short message still gets a card
            // of readable size and a long one wraps instead of widening.
            Surface(
                modifier = modifier.widthIn(min = 220.dp, max = 320.dp),
                shape = RoundedCornerShape(14.dp),
                color = Color(0xFF0F172A).copy(alpha = 0.98f),
                shadowElevation = 18.dp,
                border = BorderStroke(
                    1.dp,
                    Color(0xFFFACC15).copy(alpha = 0.7f)
                )
            ) {
                // Only horizontal padding is set here; vertical spacing comes from the text
                // padding (10 dp above, 4 dp below) and the button padding (6 dp above, 12 dp
                // below).
                Column(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = message,
                        modifier = Modifier.padding(top = 10.dp, bottom = 4.dp),
                        color = Color(0xFFE5E7EB),
                        fontSize = 13.sp,
                        lineHeight = 20.sp,
                        textAlign = TextAlign.Center
                    )
                    // A 999 dp corner radius exceeds half of the 30 dp height, so the corners
                    // clamp into a pill shape.
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier
                            .padding(top = 6.dp, bottom = 12.dp)
                            .height(30.dp)
                            .widthIn(min = 80.dp),
                        shape = RoundedCornerShape(999.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFFFACC15)
                        )
                    ) {
                        // The label is a fixed literal rather than a parameter, so every caller
                        // gets the same confirmation text, in dark type on the yellow container.
                        Text(
                            text = "知道了",
                            color = Color(0xFF111827),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        }
    }
}
