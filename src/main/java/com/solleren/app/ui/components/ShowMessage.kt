/*
 * Shows a dark rounded bubble of white text for a nullable message and requests dismissal after a
 * delay. The caller owns the message state and must clear it in onDismiss.
 */
package com.solleren.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/** Toast-like message: shown while message is non-null, dismissed after two seconds. */
@Composable
fun ShowMessage(
    message: String?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A null message composes nothing. This also removes the pending effect, so clearing the
    // message early cancels the timer and onDismiss is not called.
    if (message == null) return
    // Keyed on the text: a different message restarts the two-second wait, while recomposing with
    // the same text keeps the running timer.
    LaunchedEffect(message) {
        delay(2000)
        onDismiss()
    }
    Text(
        text = message,
        color = Color.White,
        fontSize = 14.sp,
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(Color.Black.copy(alpha = 0.75f))
            .padding(horizontal = 16.dp, vertical = 10.dp)
    )
}
