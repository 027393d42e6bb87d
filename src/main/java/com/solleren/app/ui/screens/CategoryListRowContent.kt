/*
 * Supplies a lazy row's content as a function object that is invoked with the row's LazyListScope,
 * and picks skeletons or the real category buttons from the loading state.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import com.solleren.app.data.model.Category

/** 焦点与各分区分类条 */
internal class CategoryListRowContent(
    private val isLoading: Boolean,
    private val categories: List<Category>,
    private val isDark: Boolean,
    private val selectedCategoryId: Int,
    private val onCategoryClick: (Int) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // Skeletons show only while loading with no categories yet; a reload that already has
        // categories keeps the real buttons.
        if (isLoading && categories.isEmpty()) {
            lazyRow.items(6) { index -> CategoryButtonSkeleton(isDark, index) }
        } else {
            // The fixed focus entry uses id 0: it is marked selected when selectedCategoryId is 0,
            // and a click sends 0.
            lazyRow.item {
                CategoryButton(
                    title = "聚焦",
                    isSelected = selectedCategoryId == 0,
                    isDark = isDark,
                    onClick = { onCategoryClick(0) }
                )
            }
            // For example, three categories give four buttons, with the focus entry first.
            lazyRow.items(categories.size) { index ->
                val category = categories[index]
                CategoryButton(
                    title = category.title,
                    isSelected = selectedCategoryId == category.id,
                    isDark = isDark,
                    onClick = { onCategoryClick(category.id) }
                )
            }
        }
    }
}
