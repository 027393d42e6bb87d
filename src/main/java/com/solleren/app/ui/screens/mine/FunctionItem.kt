/*
 * Holds an icon and its text label as one value with data-class equality.
 */
package com.solleren.app.ui.screens.mine

import androidx.compose.ui.graphics.vector.ImageVector

private data class FunctionItem(
    val icon: ImageVector,
    val label: String
)
