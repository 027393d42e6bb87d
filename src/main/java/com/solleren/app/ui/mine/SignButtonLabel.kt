/*
 * Renders the sign button's label, picking its text from the signed and busy states.
 */
package com.solleren.app.ui.mine

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class SignButtonLabel(
    private val todaySigned: androidx.compose.runtime.MutableState<Boolean>,
    private val actionBusy: androidx.compose.runtime.MutableState<Boolean>
) {
    @Composable
    operator fun invoke(rowScope: androidx.compose.foundation.layout.RowScope) {
        // todaySigned is checked first, so a signed day shows the signed text even while
        // actionBusy is true.
        androidx.compose.material3.Text(
            text = if (todaySigned.value) "已签到" else if (actionBusy.value) "签到中" else "签到",
            fontSize = 14.sp,
            fontWeight = FontWeight.Black
        )
    }

}
