/*
 * Renders a white back-arrow icon button that calls the caller's onBack lambda when tapped, with
 * the fixed string as its content description.
 */
package com.solleren.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color as ComposeColor

@Composable
internal fun BackButtonContent(
    onBack: () -> Unit
) {
    IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "返回", tint = ComposeColor.White) }
}
