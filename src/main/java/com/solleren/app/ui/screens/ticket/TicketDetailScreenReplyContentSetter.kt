/*
 * Adapts a text field's change callback to setReplyContent, passing each new value through
 * unchanged.
 */
package com.solleren.app.ui.screens.ticket

import androidx.compose.runtime.MutableState

internal class TicketDetailScreenReplyContentSetter(
    private val replyContent: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setReplyContent(replyContent, value)
    }
}
