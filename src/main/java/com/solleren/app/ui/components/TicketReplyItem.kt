/*
 * Renders one chat-style message of a ticket thread. The outer full-width column picks the side by
 * alignment, and the inner bubble holds the text and a row of image thumbnails. The timestamp sits
 * under the bubble on the same side. Taps on thumbnails go to onImageClick with that image's URL;
 * the bubble itself is not clickable.
 */
package com.solleren.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.solleren.app.data.model.TicketReply

/**
 * One message of a ticket thread. The user's own messages (role "user") sit on the right in
 * green, the others on the left in grey; tapping an image hands its URL to onImageClick.
 */
@Composable
fun TicketReplyItem(
    reply: TicketReply,
    onImageClick: (String) -> Unit
) {
    // Exact string match: only "user" counts as the user's own message, and any other role value
    // lands on the left.
    val isFromUser = reply.role == "user"
    // The outer column is full width so that End or Start alignment can move the narrower bubble
    // to either edge.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalAlignment = if (isFromUser) Alignment.End else Alignment.Start
    ) {
        // Width is capped at 280 dp, so short messages shrink to fit and long ones wrap inside the
        // cap.
        Column(
            modifier = Modifier
                .widthIn(max = 280.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(if (isFromUser) Color(0xFF4ADE80).copy(alpha = 0.2f) else Color.Gray.copy(alpha = 0.15f))
                .padding(12.dp)
        ) {
            // Empty text is skipped so an image-only reply shows no blank line.
            if (reply.content.isNotEmpty()) {
                Text(reply.content, fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurface)
            }
            if (reply.images.isNotEmpty()) {
                // This row does not wrap. Inside 12 dp padding the bubble leaves at most 256 dp,
                // which holds three 72 dp thumbnails with 6 dp gaps (228 dp).
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(top = 6.dp)) {
                    reply.images.forEach { image ->
                        AsyncImage(
                            model = image.url,
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .size(72.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .clickable { onImageClick(image.url) }
                        )
                    }
                }
            }
        }
        // The timestamp follows the parent's alignment, so it sits under the bubble on the
        // sender's side.
        Text(reply.createdAt, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f), modifier = Modifier.padding(top = 4.dp))
    }
}
