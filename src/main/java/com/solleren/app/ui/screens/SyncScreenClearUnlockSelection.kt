/*
 * A no-argument callback that turns multi-select mode off and empties the selected unlock ids,
 * writing both Compose states it was given.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SyncScreenClearUnlockSelection(
    private val isMultiSelectMode: MutableState<Boolean>,
    private val selectedUnlockIds: MutableState<Set<Int>>,
) : () -> Unit {
    override fun invoke() {
        isMultiSelectMode.value = false
        selectedUnlockIds.value = emptySet()
    }
}
