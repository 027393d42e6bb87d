package com.solleren.app

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry

internal object NoExitTransition2 : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    /**
     * No exit animation for any source or target back stack entry.
     */
    override fun invoke(navHost: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition = ExitTransition.None
}
