package com.solleren.app

import androidx.navigation.PopUpToBuilder

internal object PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        // Makes popUpTo remove the target destination as well as the entries above it.
        builder.inclusive = true
    }
}
