/*
 * Flips the shared category-menu expanded flag, reading the current value from state rather than
 * from the argument.
 */
package com.solleren.app.ui.community

import androidx.compose.runtime.MutableState

internal class CategoryMenuToggle(
    private val categoryMenuState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        setCategoryMenuExpanded(categoryMenuState, !isCategoryMenuExpandedValue(categoryMenuState))
    }
}
