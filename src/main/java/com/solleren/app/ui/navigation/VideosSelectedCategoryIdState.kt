/*
 * Creates a fresh MutableIntState whose category id starts at 0 each time it is invoked.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object VideosSelectedCategoryIdState : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(0)
}
