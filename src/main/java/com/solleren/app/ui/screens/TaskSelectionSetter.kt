/*
 * Wraps a Compose MutableState of selected task ids as a plain callback that replaces the whole
 * selection.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

class TaskSelectionSetter(
    private val selectedTaskIds: MutableState<Set<Int>>
) : (Set<Int>) -> Unit {
    override fun invoke(selection: Set<Int>) {
        selectedTaskIds.value = selection
    }
}
