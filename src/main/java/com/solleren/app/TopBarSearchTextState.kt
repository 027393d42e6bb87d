/*
 * Each call returns a new, separate MutableState that starts as an empty string.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private class TopBarSearchTextState : Function0<MutableState<String>> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
