/*
 * Back button for the promotion share screen: the shared BackArrowButton, tinted white, forwarding
 * taps to onBack.
 */
package com.solleren.app.ui.mine

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.solleren.app.ui.common.BackArrowButton

@Composable
internal fun PromoteShareBackArrow(onBack: () -> Unit) {
    BackArrowButton(onClick = onBack, tint = Color.White)
}
