package com.solleren.app

import androidx.navigation.NavOptionsBuilder

internal object NavigateMineSingleTop : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        // Inclusive popUpTo also removes "mine" itself. launchSingleTop then prevents a second
        // copy from stacking.
        builder.popUpTo("mine", PopUpToInclusive)
        builder.launchSingleTop = true
    }
}
