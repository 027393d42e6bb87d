/*
 * Draws a back arrow, white by default, in an IconButton and leaves the click action to the
 * caller.
 */
package com.solleren.app.ui.common

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** 顶栏返回箭头。 */
@Composable
fun BackArrowButton(
    modifier: Modifier = Modifier,
    tint: Color = Color.White,
    onClick: () -> Unit
) {
    IconButton(onClick = onClick, modifier = modifier) {
        // The content description lets screen readers announce the icon as back.
        Icon(Icons.Default.ArrowBack, contentDescription = "返回", tint = tint)
    }
}
