/*
 * Stores a 12 sp unlock label with a fixed near-white color, so unlike the 13 sp version it
 * ignores the surrounding content color.
 */
package com.solleren.app.ui.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal val unlockButtonLabelSmall: @Composable RowScope.() -> Unit = {
                        Text("立即解锁", color = Color(0xFFF9FAFB), fontSize = 12.sp)
                    }
