/*
 * Back-arrow button for the check-in screen: invoking the instance during composition emits an
 * IconButton that calls onBack on tap, with 返回 as the icon's accessibility description.
 */
package com.solleren.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

private class CheckinScreenBackButton(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        IconButton(
            onClick = onBack
        ) {
            androidx.compose.material3.Icon(
                imageVector = Icons.Outlined.ArrowBack,
                contentDescription = "返回"
            )
        }
    }
}
