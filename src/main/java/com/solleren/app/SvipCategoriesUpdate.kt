/*
 * Callback the SVIP screen calls with loaded categories. It replaces the shared list, so every
 * reader of that state recomposes.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState
import com.solleren.app.data.Category

internal class SvipCategoriesUpdate(
    private val svipCategoriesState: MutableState<List<Category>>
) : (List<Category>) -> Unit {
    override fun invoke(newCategories: List<Category>) {
        svipCategoriesState.value = newCategories
    }
}
