/*
 * Uploads a picked image as a ticket reply and then refreshes the ticket view. invoke copies the
 * content URI into a cache file, uploads it through TicketService, and posts an empty-text reply
 * carrying the returned filename. On success it calls loadTicketDetail, which reloads the ticket
 * and replies into the shared state holders and scrolls the list. Failures show a message.
 */
package com.solleren.app.ui.screens.ticket

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.api.TicketService
import com.solleren.app.data.model.Ticket
import com.solleren.app.data.model.TicketReply
import java.io.File
import java.io.FileOutputStream
import kotlin.io.copyTo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TicketDetailScreenImageUpload(
    private val context: Context,
    private val uri: Uri,
    private val token: String,
    private val userId: Int,
    private val isSending: MutableState<Boolean>,
    private val ticketNo: String,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val listState: LazyListState,
    private val ticket: MutableState<Ticket?>,
    private val replies: MutableState<List<TicketReply>>,
    private val message: MutableState<String?>
) {
    suspend operator fun invoke() {
        // Sending stays flagged for the whole copy, upload and reply sequence, and is cleared at
        // the end whether the steps succeed or throw an Exception.
        setIsSending(isSending, true)
        try {
            // Copy the picked image into a cache file so it can be uploaded
            val inputStream = context.contentResolver.openInputStream(uri)
            val tempFile = File(context.cacheDir, "temp_image_${System.currentTimeMillis()}.jpg")
            // The inner try deletes the cache file after the upload attempt, even when copying or
            // a network call throws.
            try {
            inputStream.use { input ->
                FileOutputStream(tempFile).use { outputStream ->
                    input?.copyTo(outputStream)
                }
            }

            val uploadResult = TicketService.uploadImage(token, userId, tempFile)
            // A reply is posted only after a successful upload; the upload result is the stored
            // filename, which is sent as imageUrl with empty text content.
            uploadResult.onSuccess { filename ->
                val replyResult = TicketService.replyTicket(
                    token = token,
                    userId = userId,
                    ticketNo = ticketNo,
                    content = "",
                    imageUrl = filename
                )
                replyResult.onSuccess {
                    // The reload runs in its own coroutine in scope, so invoke clears sending
                    // before the refreshed detail arrives.
                    loadTicketDetail(
                        scope = scope,
                        isLoading = isLoading,
                        token = token,
                        ticketNo = ticketNo,
                        userId = userId,
                        listState = listState,
                        ticket = ticket,
                        replies = replies
                    )
                }.onFailure {
                    setMessage(message, it.message)
                }
            }.onFailure {
                setMessage(message, "图片上传失败")
            }

            } finally {
                tempFile.delete()
            }
        } catch (e: Exception) {
            // An exception from opening, copying or uploading ends here and shows the same fixed
            // failure text as a failed upload result.
            setMessage(message, "图片上传失败")
        }
        setIsSending(isSending, false)
    }
}

/**
 * Loads the ticket and its replies into the screen's state and scrolls to the newest reply.
 */
internal fun loadTicketDetail(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    token: String,
    ticketNo: String,
    userId: Int,
    listState: LazyListState,
    ticket: MutableState<Ticket?>,
    replies: MutableState<List<TicketReply>>
) {
    scope.launch {
        isLoading.value = true
        // On failure nothing is assigned, so the previous ticket and replies stay on screen.
        TicketService.getTicketDetail(token, ticketNo, userId).onSuccess { (loadedTicket, loadedReplies) ->
            ticket.value = loadedTicket
            replies.value = loadedReplies
            if (loadedReplies.isNotEmpty()) {
                // The target index equals the reply count; for example, three replies scroll to
                // index 3.
                listState.animateScrollToItem(loadedReplies.size)
            }
        }
        // This runs after the scroll animation finishes, because animateScrollToItem suspends, and
        // it also runs when loading fails.
        isLoading.value = false
    }
}
