package com.solleren.app.ui.ticket

/**
 * 回复项空操作
 */
internal object ReplyItemEmptyAction : () -> Unit {
    /**
     * Performs no action; serves as a shared no-op callback for reply items.
     */
    override fun invoke() {
        // do nothing
    }
}
