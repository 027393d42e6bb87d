/*
 * Connects the screen's send button to sendReply. The action holds the screen's state holders and
 * forwards them unchanged. sendReply checks the trimmed text, posts it through TicketService and,
 * on success, clears the input and hands off to loadTicketDetail to refresh the conversation.
 */
package com.solleren.app.ui.screens.ticket

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.Ticket
import com.solleren.app.data.model.TicketReply
import com.solleren.app.data.api.TicketService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TicketDetailScreenSendReplyAction(
    private val scope: CoroutineScope,
    private val replyContent: MutableState<String>,
    private val isSending: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val token: String,
    private val userId: Int,
    private val ticketNo: String,
    private val isLoading: MutableState<Boolean>,
    private val listState: LazyListState,
    private val ticket: MutableState<Ticket?>,
    private val replies: MutableState<List<TicketReply>>
) : () -> Unit {
    override fun invoke() {
        sendReply(
            scope = scope,
            replyContent = replyContent,
            isSending = isSending,
            message = message,
            token = token,
            userId = userId,
            ticketNo = ticketNo,
            isLoading = isLoading,
            listState = listState,
            ticket = ticket,
            replies = replies,
        )
    }
}

/**
 * Posts the typed reply; on success the input is cleared and the detail reloaded, on failure the
 * error goes to message.
 */
internal fun sendReply(
    scope: CoroutineScope,
    replyContent: MutableState<String>,
    isSending: MutableState<Boolean>,
    message: MutableState<String?>,
    token: String,
    userId: Int,
    ticketNo: String,
    isLoading: MutableState<Boolean>,
    listState: LazyListState,
    ticket: MutableState<Ticket?>,
    replies: MutableState<List<TicketReply>>
) {
    // Because of trimming, input such as "  hi " is sent as "hi", and input made only of
    // whitespace counts as empty.
    val content = replyContent.value.trim()
    // This also rejects taps while a previous send is still in progress, so a second identical
    // reply is not posted.
    if (content.isEmpty() || isSending.value) return
    // The flag is set before the launch, so a second call that arrives before the coroutine starts
    // already sees it.
    setIsSending(isSending, true)
    scope.launch {
        TicketService.replyTicket(token = token, userId = userId, ticketNo = ticketNo, content = content)
            .onSuccess {
                // The input is cleared only after the server accepts the reply, so text from a
                // failed send stays editable for a retry.
                setReplyContent(replyContent, "")
                loadTicketDetail(scope, isLoading, token, ticketNo, userId, listState, ticket, replies)
            }
            .onFailure { setMessage(message, it.message) }
        // The flag is cleared once the reply call returns, on both success and failure, before the
        // separately launched reload finishes.
        setIsSending(isSending, false)
    }
}
