/*
 * Dismiss callback for the category menu that always sets the shared expanded flag to false.
 */
package com.solleren.app.ui.community

import androidx.compose.runtime.MutableState

internal class CloseCategoryMenu(
    private val categoryMenuState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setCategoryMenuExpanded(categoryMenuState, false)
    }
}
