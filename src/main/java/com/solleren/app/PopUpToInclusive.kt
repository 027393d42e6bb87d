/*
 * Makes popUpTo also remove the target entry, not only the entries above it.
 */
package com.solleren.app

import androidx.navigation.PopUpToBuilder

internal object PopUpToInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(options: PopUpToBuilder) {
        options.inclusive = true
    }
}
