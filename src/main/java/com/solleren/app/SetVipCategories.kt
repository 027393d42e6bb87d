/*
 * Callback that passes each received category list to setVipCategories, which stores it in the
 * shared VIP categories state that this object holds.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState
import com.solleren.app.data.Category

internal class SetVipCategories(
    private val vipCategories: MutableState<List<Category>>
) : (List<Category>) -> Unit {
    override fun invoke(categories: List<Category>) = setVipCategories(vipCategories, categories)
}
