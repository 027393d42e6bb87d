/*
 * Keeps a ready-made composable lambda that draws a 14 dp thumbs-up icon, for any slot taking a
 * no-argument composable.
 */
package com.solleren.app.ui.community

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * White at 0.8 alpha lets some of the background show through the icon.
 */
internal val likeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ThumbUp,
            contentDescription = "点赞",
            modifier = Modifier.size(14.dp),
            tint = Color.White.copy(alpha = 0.8f)
        )
    }
