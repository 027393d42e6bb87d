/*
 * Keeps a RowScope composable lambda that draws a medium-weight 14 sp light-gray label, usable
 * directly as a Material button's content.
 */
package com.solleren.app.ui.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The text is passed by position, which works the same as passing it by name.
 */
internal val searchButtonLabel: @Composable RowScope.() -> Unit = {
                        Text(
                            "搜索",
                            color = Color(0xFFAAAAAA),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
