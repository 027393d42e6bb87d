package com.solleren.app

import androidx.navigation.NavOptionsBuilder

internal object SingleTopNavOptions2 : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        // Repeated navigation to the current top destination does not add a second entry.
        navigate.launchSingleTop = true
    }
}
