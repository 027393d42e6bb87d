/*
 * Supplies a divider lambda with a LazyItemScope receiver, so it can be passed as a lazy list
 * item's content.
 */
package com.solleren.app.ui.community

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val postListDivider: @Composable LazyItemScope.() -> Unit = {
                Divider(color = Color(0xFF1F2933))
            }
