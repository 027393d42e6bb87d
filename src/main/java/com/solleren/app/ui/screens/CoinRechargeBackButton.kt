/*
 * Draws an icon button that only forwards its click to the caller; the auto-mirrored arrow flips
 * in right-to-left layouts.
 */
package com.solleren.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Back button that calls [onBack]. */
@Composable
private fun CoinRechargeBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // Labelled so screen readers announce the button.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回"
        )
    }
}
