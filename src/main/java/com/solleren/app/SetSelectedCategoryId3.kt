package com.solleren.app

import androidx.compose.runtime.MutableState

internal class SetSelectedCategoryId3(
    private val selectedCategoryId: MutableState<Int>
) : (Int) -> Unit {
    /**
     * Stores the tapped index directly as the selected category id.
     */
    override fun invoke(index: Int) = setSelectedCategoryId(selectedCategoryId, index)
}
