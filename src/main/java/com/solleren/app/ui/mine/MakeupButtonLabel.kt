/*
 * Renders the makeup button's label text from a shared cost state, reading that state each time it
 * composes.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class MakeupButtonLabel(
    private val makeupCost: androidx.compose.runtime.MutableState<Int>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The cost suffix appears only when makeupCost is positive: a cost of 5 adds "(-5)" to the
        // label, while a cost of 0 adds nothing.
        Text(
            "补签${if (makeupCost.value > 0) "(-${makeupCost.value})" else ""}",
            color = Color.White.copy(alpha = 0.84f),
            fontSize = 13.sp,
            fontWeight = FontWeight.Black
        )
    }

}
