/*
 * Shows an indeterminate circular spinner in the MineColors primary color, centred inside a box
 * that the caller lays out through its modifier.
 */
package com.solleren.app.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.solleren.app.ui.mine.MineColors

@Composable
fun AppLoadingIndicator(
    modifier: Modifier = Modifier,
    size: Dp = 36.dp,
    strokeWidth: Dp = 4.dp
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // The spinner is sized by size rather than by the box, so a larger box only adds space
        // around it.
        CircularProgressIndicator(
            modifier = Modifier.size(size),
            color = MineColors.Primary,
            strokeWidth = strokeWidth
        )
    }
}
