/*
 * Builds the content of an upload button. While uploadingState is true the label shows an
 * uploading text, otherwise an idle one, and it re-reads the state on recomposition.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

internal fun uploadButtonLabel(
    uploadingState: MutableState<Boolean>
): @Composable RowScope.() -> Unit {
    return {
        Text(
            text = if (uploadingState.value) "上传中" else "上传",
            color = MineColors.TextPrimary,
            fontSize = 14.sp
        )
    }
}
