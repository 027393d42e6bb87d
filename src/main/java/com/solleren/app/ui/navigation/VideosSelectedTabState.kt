/*
 * Creates a fresh MutableIntState starting at 1, not 0, each time it is invoked.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object VideosSelectedTabState : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(1)
}
