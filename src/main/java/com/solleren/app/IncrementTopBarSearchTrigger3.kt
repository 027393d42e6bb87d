package com.solleren.app

import androidx.compose.runtime.MutableState

internal class IncrementTopBarSearchTrigger3(
    private val topBarSearchTrigger: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        // The trigger value only matters as a change: 0, 1, 2 and so on.
        val next = getTopBarSearchTrigger(topBarSearchTrigger) + 1
        setTopBarSearchTrigger(topBarSearchTrigger, next)
    }
}
