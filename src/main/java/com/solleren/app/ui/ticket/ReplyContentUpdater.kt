/*
 * Text change callback that hands each new string to setReplyContent for the held reply content
 * state.
 */
package com.solleren.app.ui.ticket

/**
 * 回复内容更新器
 */
private class ReplyContentUpdater(
    private val replyContent: androidx.compose.runtime.MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setReplyContent(replyContent, value)
    }
}
