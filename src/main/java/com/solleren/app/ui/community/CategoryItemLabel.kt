/*
 * Callable composable that shows a category's title as plain text, for use as a menu item label.
 */
package com.solleren.app.ui.community

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.solleren.app.data.Category

internal class CategoryItemLabel(
    private val category: Category,
) {
    @Composable
    operator fun invoke() {
        Text(category.title)
    }
}
