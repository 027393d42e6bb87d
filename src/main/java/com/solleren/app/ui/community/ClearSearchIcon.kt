/*
 * Holds a top-level composable lambda that draws a 16 dp close icon in opaque gray, ready to pass
 * to any slot that takes a no-argument composable.
 */
package com.solleren.app.ui.community

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * As a top-level val, it is built once and shared by every caller; screen readers announce the
 * content description.
 */
internal val clearSearchIcon: @Composable () -> Unit = {
                        Icon(
                            Icons.Default.Close,
                            contentDescription = "清空搜索",
                            modifier = Modifier.size(16.dp),
                            tint = Color(0xFF6B7280)
                        )
                    }
