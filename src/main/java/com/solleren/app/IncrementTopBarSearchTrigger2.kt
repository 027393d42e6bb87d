package com.solleren.app

import androidx.compose.runtime.MutableState

internal class IncrementTopBarSearchTrigger2(
    private val topBarSearchTrigger: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // Read-then-write increment, so submitting the same text again still changes the trigger.
        val next = getTopBarSearchTrigger(topBarSearchTrigger) + 1
        setTopBarSearchTrigger(topBarSearchTrigger, next)
    }
}
