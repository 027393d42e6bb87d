/*
 * Maps a list index to the key of the reply at that index, using the given key function.
 */
package com.solleren.app.ui.screens.ticket

import com.solleren.app.data.model.TicketReply

internal class TicketDetailScreenItemKey(
    private val key: (TicketReply) -> Any,
    private val items: List<TicketReply>
) : (Int) -> Any {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
