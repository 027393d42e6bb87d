/*
 * Int callback that passes each received index, with the held MutableIntState, to
 * setSelectedIndex.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableIntState

private class SelectedIndexSetter(
    private val selectedIndex: MutableIntState
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        setSelectedIndex(selectedIndex, index)
    }
}
