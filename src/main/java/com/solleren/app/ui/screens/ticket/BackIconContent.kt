/*
 * Wraps a back callback as a composable lambda that draws an icon button with an auto-mirrored
 * back arrow; tapping it runs the supplied callback.
 */
package com.solleren.app.ui.screens.ticket

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class BackIconContent(
    private val onBack: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(
            onClick = onBack
        ) {
            // The icon-only button needs the content description as its label for screen readers.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回"
            )
        }
    }
}
