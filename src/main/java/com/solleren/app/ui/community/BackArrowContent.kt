/*
 * Wraps a back-arrow button in a callable object that draws it white and forwards clicks to
 * onBack.
 */
package com.solleren.app.ui.community

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.solleren.app.ui.common.BackArrowButton

internal class BackArrowContent(
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        BackArrowButton(tint = Color.White, onClick = onBack)
    }
}
