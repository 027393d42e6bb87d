/*
 * Holds a 13 sp RowScope label with no color, so the text follows the surrounding content color.
 */
package com.solleren.app.ui.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal val unlockButtonLabel: @Composable RowScope.() -> Unit = {
                        Text("立即解锁", fontSize = 13.sp)
                    }
