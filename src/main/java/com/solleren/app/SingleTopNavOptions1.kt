package com.solleren.app

import androidx.navigation.NavOptionsBuilder

internal object SingleTopNavOptions1 : (NavOptionsBuilder) -> Unit {
    override fun invoke(navigate: NavOptionsBuilder) {
        // Reuses the destination when it is already on top instead of stacking another copy.
        navigate.launchSingleTop = true
    }
}
