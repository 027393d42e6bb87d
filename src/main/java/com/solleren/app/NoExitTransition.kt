/*
 * Supplies an exit transition for navigation destinations that ignores its scope and returns no
 * animation, so screens leave without animating out.
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.navigation.NavBackStackEntry

internal object NoExitTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(transition: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition = ExitTransition.None
}
