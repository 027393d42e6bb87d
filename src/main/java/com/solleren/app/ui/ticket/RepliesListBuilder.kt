/*
 * Fills a lazy list with a ticket's conversation. A non-blank ticket description comes first,
 * shown as a synthetic reply built from the ticket's own fields; the real replies follow it. Each
 * real reply's time is compared with the item before it to decide whether its time header shows.
 * Both the user id (0 when no user is loaded) and the reply list are read from the held states
 * through helper functions.
 */
package com.solleren.app.ui.ticket

import androidx.compose.runtime.State
import com.solleren.app.data.Ticket
import com.solleren.app.data.TicketReply
import com.solleren.app.data.User

/**
 * 回复列表构建辅助类
 */
private class RepliesListBuilder(
    private val currentTicket: Ticket,
    private val repliesState: State<List<TicketReply>>,
    private val userState: State<User?>
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    override fun invoke(lazyListScope: androidx.compose.foundation.lazy.LazyListScope) {
        // 如果ticket.description不为空，将其作为第一条记录显示
        // 如果description为空或没有内容，则不作为对话记录显示
        val hasInitialDescription =
            !currentTicket.description.isNullOrBlank()
        // Example: with a description and 3 replies there are 4 items; index 0 is the description
        // and index 2 maps to reply 1.
        val totalItems =
            ticketReplies(
                repliesState
            ).size + if (hasInitialDescription) {
                1
            } else {
                0
            }

        // Items are addressed only by position, with no keys, so the one-item offset for the
        // description is applied by hand inside the item lambda.
        lazyListScope.items(totalItems) { index ->
            if (hasInitialDescription && index == 0) {
                // 第一条记录：ticket.description（如果存在）
                // 使用 ticket 的创建时间作为第一条记录的创建时间
                val initialReply =
                    TicketReply(
                        id = -1, // 使用负数ID表示这是初始描述，不是真实回复
                        ticketId = currentTicket.id,
                        userId =
                            ticketCurrentUser(
                                userState
                            )?.id
                                ?: 0,
                        role = "user",
                        content =
                            currentTicket.description
                                ?: "",
                        images = currentTicket.images,
                        createdAt =
                            currentTicket.createdAt
                    )

                // 第一条记录总是显示时间（作为初始描述）
                ReplyItem(
                    reply = initialReply,
                    currentUserId =
                        ticketCurrentUser(
                            userState
                        )?.id
                            ?: 0,
                    showTime = true
                )
            } else {
                // 普通回复（索引可能需要减1）
                val replyIndex =
                    if (hasInitialDescription) index - 1 else index
                // This lookup stays in range only while the list read here is the same size as the
                // one counted for totalItems.
                val reply = ticketReplies(repliesState)[replyIndex]
                // 比较与上一条记录的时间差：2分钟内不显示时间
                val previousTimestamp =
                    when {
                        // The first real reply after a description is compared with the ticket's
                        // creation time, the same time the description item shows.
                        hasInitialDescription && replyIndex == 0 -> {
                            currentTicket.createdAt
                        }

                        replyIndex > 0 -> {
                            ticketReplies(
                                repliesState
                            )[replyIndex - 1].createdAt
                        }

                        else -> null
                    }
                // Example: a gap of 300000 ms gives 5 minutes, which is over 2, so the time shows;
                // a gap of 90000 ms gives less than 2, so it is hidden.
                val showTimestamp =
                    if (previousTimestamp != null) {
                        try {
                            val currentTime =
                                parseDateTime(reply.createdAt)
                            val prevTime =
                                parseDateTime(previousTimestamp)
                            val diffMinutes =
                                (currentTime - prevTime) / 60000
                            // 超过2分钟才显示时间
                            diffMinutes > 2
                        } catch (e: Exception) {
                            // 解析失败时不显示时间标题
                            false
                        }
                    } else {
                        // 没有上一条记录时显示时间标题
                        true
                    }

                // The same id fallback of 0 used for the description item is passed here when no
                // user is loaded.
                ReplyItem(
                    reply = reply,
                    currentUserId =
                        ticketCurrentUser(
                            userState
                        )?.id
                            ?: 0,
                    showTime = showTimestamp
                )
            }
        }
    }
}
