/*
 * Supplies an enter transition for navigation destinations that ignores its scope and returns no
 * animation, so screens appear without animating in.
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.navigation.NavBackStackEntry

internal object NoEnterTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(transition: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition = EnterTransition.None
}
