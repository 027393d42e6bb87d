/*
 * Draws a centered, full-width column of a gray icon, a title and a smaller gray subtitle, spaced
 * 8dp apart with 48dp above and below. It takes no callbacks and shows only what it is given.
 */
package com.solleren.app.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 空列表提示：图标、标题和副标题。 */
@Composable
fun EmptyState(
    title: String,
    subtitle: String,
    iconRes: Int
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // contentDescription is null, so screen readers skip the icon and read only the two texts.
        // iconRes must name a resource that painterResource can load.
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier.size(48.dp),
            tint = Color(0xFF6B7280)
        )
        Text(text = title, color = Color(0xFFE5E7EB), fontSize = 15.sp)
        Text(text = subtitle, color = Color(0xFF9CA3AF), fontSize = 13.sp)
    }
}
