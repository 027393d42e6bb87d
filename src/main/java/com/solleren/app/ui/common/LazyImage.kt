/*
 * Shows an image loaded from a URL through Coil, or a plain colored box when there is no URL; both
 * branches apply the caller's modifier, so the same size and layout rules hold either way.
 */
package com.solleren.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.request.ImageRequest

@Composable
fun LazyImage(
    imageUrl: String?,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    placeholderColor: Color = Color(0xFF1F2937)
) {
    // A null, empty or whitespace-only URL never starts a load and shows only the placeholder
    // color.
    if (imageUrl.isNullOrBlank()) {
        Box(modifier = modifier.background(placeholderColor))
    } else {
        val context = LocalContext.current
        // The loaded image fades in over 300 milliseconds.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(imageUrl)
                .crossfade(300)
                .build(),
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = contentScale
        )
    }
}
