/*
 * Shows a download-cache confirm button's label, with the number of selected entries in semibold
 * 16sp text.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Reading selected.value subscribes this label to the state, so assigning a new set recomposes it
 * with the updated count; the RowScope receiver means it can only be called from row content such
 * as a Button's.
 */
@Composable
private fun RowScope.DownloadCacheButtonLabel(selected: MutableState<Set<Int>>) = Text(
    "确定缓存 ${selected.value.size} 集",
    modifier = Modifier.padding(vertical = 4.dp),
    fontWeight = FontWeight.SemiBold,
    fontSize = 16.sp
)
