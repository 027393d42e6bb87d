/*
 * Supplies composable slots for the ticket list screen: a near-white Chinese title and an add icon
 * for submitting a ticket.
 */
package com.solleren.app.ui.ticket

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object TicketListTexts {
    internal val Title: @Composable () -> Unit = {
            Text("我的工单", color = Color(0xFFF5F5F5))
        }

    /**
     * The content description names the submit-ticket action for screen readers, because the icon
     * shows no text.
     */
    internal val SubmitIcon: @Composable () -> Unit = {
                    Icon(
                        Icons.Default.Add,
                        contentDescription = "提交工单",
                        tint = Color.White,
                    )
                }
}
