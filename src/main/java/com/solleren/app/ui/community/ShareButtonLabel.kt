/*
 * Stores a bold 13 sp gray RowScope label for button content, using the reply label's gray at 2 sp
 * larger.
 */
package com.solleren.app.ui.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal val shareButtonLabel: @Composable RowScope.() -> Unit = {
                        Text("分享", color = Color(0xFF9CA3AF), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
