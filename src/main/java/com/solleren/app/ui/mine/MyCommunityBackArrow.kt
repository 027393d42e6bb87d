package com.solleren.app.ui.mine

import androidx.compose.runtime.Composable
import com.solleren.app.ui.common.BackArrowButton

/**
 * File-private wrapper that fixes the back arrow tint to MineColors.TextPrimary.
 */
@Composable
private fun MyCommunityBackArrow(onBack: () -> Unit) {
    BackArrowButton(
        tint = MineColors.TextPrimary,
        onClick = onBack
    )
}
