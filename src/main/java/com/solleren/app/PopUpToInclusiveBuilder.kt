package com.solleren.app

import androidx.navigation.PopUpToBuilder

/**
 * Inclusive, so the popUpTo target entry itself is removed too.
 */
internal val PopUpToInclusiveBuilder: (PopUpToBuilder) -> Unit = { navPopUpTo ->
    navPopUpTo.inclusive = true
}
