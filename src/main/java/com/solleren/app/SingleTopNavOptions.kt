package com.solleren.app

import androidx.navigation.NavOptionsBuilder

internal object SingleTopNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        // Keeps repeated bottom-tab taps from stacking copies of the same destination.
        navigate.launchSingleTop = true
    }
}
