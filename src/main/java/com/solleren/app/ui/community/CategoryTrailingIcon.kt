/*
 * Draws the standard dropdown trailing arrow, pointed by the expanded flag in the state that the
 * menu toggle and close actions share.
 */
package com.solleren.app.ui.community

import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CategoryTrailingIcon(
    private val categoryMenuState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(isCategoryMenuExpandedValue(categoryMenuState))
    }
}
