package com.solleren.app

import androidx.navigation.PopUpToBuilder

/**
 * Inclusive, so the mine entry is also removed before navigating.
 */
internal val PopUpToMineInclusiveBuilder: (PopUpToBuilder) -> Unit = { navPopUpTo ->
    navPopUpTo.inclusive = true
}
