/*
 * A no-argument callback that turns multi-select mode off and empties the selected task ids,
 * writing both Compose states it was given.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SyncScreenClearTaskSelection(
    private val isMultiSelectMode: MutableState<Boolean>,
    private val selectedTaskIds: MutableState<Set<Int>>,
) : () -> Unit {
    override fun invoke() {
        isMultiSelectMode.value = false
        selectedTaskIds.value = emptySet()
    }
}
