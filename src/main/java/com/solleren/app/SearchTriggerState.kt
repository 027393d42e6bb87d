/*
 * Each call returns a new Int MutableState starting at zero.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private class SearchTriggerState : Function0<MutableState<Int>> {
    override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
