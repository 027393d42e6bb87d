/*
 * Stores a composable lambda that draws a white plus icon at the default icon size, since no size
 * modifier is set.
 */
package com.solleren.app.ui.community

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal val newPostIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Add, contentDescription = "发帖", tint = Color.White)
    }
