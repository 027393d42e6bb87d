/*
 * Back-arrow navigation icon that hides the software keyboard, when a controller is present,
 * before calling onBack.
 */
package com.solleren.app.ui.ticket

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.solleren.app.ui.common.BackArrowButton

internal class TicketSubmitNavigationIcon(
    private val keyboardController: SoftwareKeyboardController?,
    private val onBack: () -> Unit
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // With a null controller the hide step is skipped, and onBack still runs.
        BackArrowButton(
            tint = Color(0xFFF5F5F5),
            onClick = {
                keyboardController?.hide()
                onBack()
            }
        )
    }
}
