/*
 * Renders the publish button's text at 16 sp, showing a submitting message instead of the publish
 * label while the shared submitting flag is true.
 */
package com.solleren.app.ui.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

internal class PublishButtonLabel(
    private val isSubmittingState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(if (isSubmittingValue(isSubmittingState)) "提交中..." else "发布帖子", fontSize = 16.sp)
    }
}
