/*
 * Wraps the category id state in a one-argument callback that stores the given index through
 * setSelectedCategoryId.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState

internal class SetSelectedCategoryId(
    private val selectedCategoryId: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(index: Int) = setSelectedCategoryId(selectedCategoryId, index)
}
