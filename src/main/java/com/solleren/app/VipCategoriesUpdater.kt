/*
 * Replaces the shared VIP category list with the given list, so composables that read the state
 * recompose with it.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState
import com.solleren.app.data.Category

internal class VipCategoriesUpdater(
    private val vipCategoriesState: MutableState<List<Category>>
) : (List<Category>) -> Unit {
    override fun invoke(categories: List<Category>) {
        vipCategoriesState.value = categories
    }
}
