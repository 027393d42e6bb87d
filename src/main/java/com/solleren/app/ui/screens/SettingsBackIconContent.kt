/*
 * Composable lambda object that draws a back-arrow icon button and calls onBack when it is tapped;
 * the icon is given no content description.
 */
package com.solleren.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class SettingsBackIconContent(private val onBack: () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null) }
    }
}
