/*
 * Holds fixed Chinese composable labels for the ticket detail screen, handed out as lambdas rather
 * than called directly.
 */
package com.solleren.app.ui.ticket

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object TicketDetailTexts {
    internal val Title: @Composable () -> Unit = {
            Text("工单详情", color = Color(0xFFF5F5F5))
        }

    /**
     * A dimmer gray than the title, so it reads as hint text.
     */
    internal val ReplyPlaceholder: @Composable () -> Unit = {
            Text("输入回复内容...", color = Color(0xFF666666))
        }
}
