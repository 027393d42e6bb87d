/*
 * Shows a back-arrow icon button that calls the supplied onBack lambda when tapped.
 */
package com.solleren.app.ui.screens.ticket

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class TicketDetailScreenBackButton(
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) {
            // The fixed text is the content description that accessibility services read for the
            // icon.
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = "返回"
            )
        }
    }
}
