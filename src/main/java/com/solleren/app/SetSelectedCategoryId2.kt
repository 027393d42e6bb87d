package com.solleren.app

import androidx.compose.runtime.MutableState

internal class SetSelectedCategoryId2(
    private val selectedCategoryId: MutableState<Int>
) : (Int) -> Unit {
    /**
     * The received index becomes the selected category id without any mapping.
     */
    override fun invoke(index: Int) = setSelectedCategoryId(selectedCategoryId, index)
}
