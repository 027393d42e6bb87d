/*
 * Each call returns a new Int MutableState whose value starts at zero.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private class SelectedCategoryIdState : Function0<MutableState<Int>> {
    override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
