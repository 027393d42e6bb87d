/*
 * Configures a navigation argument as an integer that defaults to 0 when the route omits it.
 */
package com.solleren.app

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object IntNavArgument : (NavArgumentBuilder) -> Unit {
    override fun invoke(builder: NavArgumentBuilder) {
        builder.type = NavType.IntType
        builder.defaultValue = 0
    }
}
