/*
 * Navigation options that only turn on single-top launch and leave the back stack unpopped.
 */
package com.solleren.app

import androidx.navigation.NavOptionsBuilder

internal object SingleTopNavOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(options: NavOptionsBuilder) {
        options.launchSingleTop = true
    }
}
