/*
 * Each call returns a new MutableState holding an empty string.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private class SearchTextState : Function0<MutableState<String>> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
