/*
 * The same placeholder decoration as the simple top bar, used for the search field of the top bar
 * with categories.
 */
package com.solleren.app.ui.common

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
internal fun TopBarWithCategoriesSearchDecoration(
    searchText: String,
    innerTextField: @Composable () -> Unit
) {
    if (searchText.isEmpty()) {
        Text(
            text = "搜索你想要的",
            color = Color(0xFF6B7280),
            fontSize = 13.sp,
        )
    }
    // The hint is emitted before the field, and the field is always drawn.
    innerTextField()
}
