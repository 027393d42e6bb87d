/*
 * Creates a fresh MutableIntState starting at 1, so page counting begins at one.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

internal object VideosCurrentPageState : () -> MutableIntState {
    override fun invoke(): MutableIntState = mutableIntStateOf(1)
}
