/*
 * Composable content for the submit button that shows a small white spinner while either the
 * loading or the uploading state is true, and the bold submit label otherwise.
 */
package com.solleren.app.ui.ticket

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SubmitButtonContent(
    private val isLoadingState: State<Boolean>,
    private val isUploadingState: State<Boolean>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The states are read through helper functions during composition, so a change to either
        // one recomposes this content.
        val isLoading = readIsLoading(isLoadingState)
        // Either flag alone is enough to show the spinner. The label comes back only when both
        // flags read false.
        if (isLoading || readIsUploading(isUploadingState)) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
        } else {
            Text("提交工单", fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
    }
}
