/*
 * Wraps the shared back arrow button in a composable object with a light grey tint; a click first
 * hides the software keyboard, if there is one, and then calls onBack.
 */
package com.solleren.app.ui.ticket

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.solleren.app.ui.common.BackArrowButton

/**
 * 返回按钮内容
 */
private class BackArrowContent(
    private val keyboardController: androidx.compose.ui.platform.SoftwareKeyboardController?,
    private val onBack: () -> Unit
) {
    @Composable
    operator fun invoke() {
        BackArrowButton(
            tint = Color(0xFFF5F5F5),
            onClick = {
                keyboardController?.hide()
                onBack()
            }
        )
    }
}
