/*
 * Bumps the shared search trigger by one, for example from 3 to 4, so each call yields a new state
 * value.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState

internal class IncrementTopBarSearchTrigger(
    private val topBarSearchTrigger: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        val next = getTopBarSearchTrigger(topBarSearchTrigger) + 1
        setTopBarSearchTrigger(topBarSearchTrigger, next)
    }
}
