/*
 * Fills a lazy list with one TicketReplyItem per message, each followed by a 12dp gap. A tapped
 * image's URL is stored in fullscreenImageUrl, so other code reading that state can show it full
 * screen.
 */
package com.solleren.app.ui.screens.ticket

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solleren.app.data.model.TicketReply
import com.solleren.app.ui.components.TicketReplyItem

internal class TicketDetailScreenMessagesContent(
    private val allMessages: List<TicketReply>,
    private val fullscreenImageUrl: MutableState<String?>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(
            items = allMessages,
        ) { msg ->
            TicketReplyItem(
                reply = msg,
                onImageClick = { imageUrl ->
                    setFullscreenImageUrl(fullscreenImageUrl, imageUrl)
                }
            )
            // The spacer sits inside each item, so the last message also gets a trailing gap.
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}
