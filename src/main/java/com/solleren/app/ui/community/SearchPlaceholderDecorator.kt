package com.solleren.app.ui.community

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

// Decoration box for the search field: shows a hint while the text is empty.
private fun searchPlaceholderDecorator(
    searchText: String
): @Composable (innerTextField: @Composable () -> Unit) -> Unit = { innerTextField ->
    if (searchText.isEmpty()) {
        // The hint shows only while searchText is empty, but innerTextField must still be called
        // every time, or typed text never appears.
        Text(
            text = "搜索你想要的",
            color = Color(0xFF6B7280),
            fontSize = 13.sp
        )
    }
    innerTextField()
}
