package com.solleren.app

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.navigation.NavBackStackEntry

internal object NoEnterTransition2 : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    /**
     * No enter animation, whichever entries the transition goes from or to.
     */
    override fun invoke(navHost: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition = EnterTransition.None
}
