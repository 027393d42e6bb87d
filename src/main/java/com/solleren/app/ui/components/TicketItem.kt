/*
 * Draws one ticket row as a rounded surface card. The top line holds the type label and the
 * status, the middle line the title, and the bottom line the ticket number and creation time.
 * Unlike the download cards, colours come from MaterialTheme rather than an isDark flag, so it
 * follows whatever theme wraps it. The label, status text and status colour all come from Ticket's
 * own methods, and the whole card sends a tap to onClick.
 */
package com.solleren.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.model.Ticket

/** One row of the ticket list: type, status, title and creation time. */
@Composable
fun TicketItem(
    ticket: Ticket,
    onClick: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(colors.surface)
            .clickable(onClick = onClick)
            .padding(16.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) makes the type label take all leftover width, which pushes the status
            // text to the right edge.
            Text(ticket.getTypeLabel(), fontSize = 12.sp, color = colors.onSurface.copy(alpha = 0.6f), modifier = Modifier.weight(1f))
            Text(ticket.getStatusText(), fontSize = 12.sp, color = ticket.getStatusColor())
        }
        Spacer(modifier = Modifier.height(6.dp))
        // The title is capped at one line with an ellipsis so every card keeps the same height.
        Text(ticket.title, fontSize = 15.sp, fontWeight = FontWeight.Medium, color = colors.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Spacer(modifier = Modifier.height(6.dp))
        // Ticket number and creation time are printed as-is, separated by two spaces; no date
        // formatting happens here.
        Text("${ticket.ticketNo}  ${ticket.createdAt}", fontSize = 12.sp, color = colors.onSurface.copy(alpha = 0.5f))
    }
}
