/*
 * Wraps a back callback in an object whose composable invoke draws a Material 3 icon button with
 * the auto-mirrored back arrow, so a screen can pass the instance where a back action is drawn.
 */
package com.solleren.app.ui.screens.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class AboutScreenBackIcon(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "返回",
            )
        }
    }
}
