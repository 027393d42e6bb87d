/*
 * Lays out the shared row shell used by DownloadTaskCard and UnlockRecordCard. It draws a tinted
 * rounded card that is clickable as a whole, an optional selection checkbox, a cropped cover and
 * then the caller's content. The caller owns the selection state: both the card tap and the
 * checkbox report through the same onClick, and isSelected only mirrors what the caller decided.
 */
package com.solleren.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * Rounded card row of the download and unlock lists: a checkbox in multi-select mode (ticking it
 * clicks the card), the cover, then content.
 */
@Composable
internal fun CoverCardRow(
    coverUrl: String?,
    isDark: Boolean,
    isMultiSelectMode: Boolean,
    isSelected: Boolean,
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit
) {
    // Modifier order matters here. The first padding is the outer margin, clip comes before
    // background and clickable so the fill and the ripple follow the rounded corners, and the last
    // padding is the inner spacing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (isDark) Color(0xFF2A2A2A) else Color(0xFFF5F5F5))
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isMultiSelectMode) {
            // The new checked value is ignored. Toggling just calls onClick, so the checkbox and
            // the card can never disagree with the caller's isSelected.
            Checkbox(checked = isSelected, onCheckedChange = { onClick() })
        }
        // Fixed 96×60 dp frame with crop, so covers of any aspect ratio keep every row the same
        // height.
        AsyncImage(
            model = coverUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(width = 96.dp, height = 60.dp).clip(RoundedCornerShape(6.dp))
        )
        Spacer(modifier = Modifier.width(10.dp))
        // Runs in RowScope, so callers can give their column weight(1f) to take the width left
        // after the cover and before any trailing button.
        content()
    }
}
