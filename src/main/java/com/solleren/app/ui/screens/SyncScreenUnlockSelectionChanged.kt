/*
 * Callback that replaces the selected unlock ids with each set it receives, without merging;
 * multi-select mode is left unchanged.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SyncScreenUnlockSelectionChanged(
    private val selectedUnlockIds: MutableState<Set<Int>>,
) : (Set<Int>) -> Unit {
    override fun invoke(selection: Set<Int>) {
        selectedUnlockIds.value = selection
    }
}
