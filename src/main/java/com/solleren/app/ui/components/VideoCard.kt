/*
 * Renders video thumbnails as cards in a two-column grid, with placeholder skeletons while loading
 * and an empty-state message when there is nothing to show. VideoGrid chooses among those three
 * states and lays the videos out two per Row, giving each card a weighted modifier and a click
 * callback that reports the video's id. VideoCard stacks the cover, a darkening strip, date and
 * view-count labels and a corner ribbon inside one clipped box, with the title below.
 * getRibbonInfo picks the ribbon's text and gradient and RibbonBadge draws it, while formatDate
 * turns timestamps into relative-age text and formatViews shortens counts.
 */
package com.solleren.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.solleren.app.data.model.Video
import com.solleren.app.ui.theme.LocalIsDarkTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Pairs the label and gradient that getRibbonInfo chooses, so VideoCard can hand both to
 * RibbonBadge in one call.
 */
private data class RibbonInfo(val text: String, val gradient: Brush)

/**
 * The checks run in a fixed priority order and the first match wins. A free video never shows the
 * coin label even if it has a price, and only videos that are neither free nor coin-priced fall
 * through to the membership labels.
 */
private fun getRibbonInfo(video: Video, isVip: Boolean, vipName: String, svipName: String): RibbonInfo {
    /**
     * The explicit comparison with true treats a null isFree the same as false.
     */
    if (video.isFree == true) {
        return RibbonInfo("免费", Brush.linearGradient(listOf(Color(0xFF22C55E), Color(0xFF10B981))))
    }
    /**
     * A zero or null coinPrice does not count as coin-priced and falls through to the membership
     * labels.
     */
    if (video.coinPrice != null && video.coinPrice > 0) {
        return RibbonInfo("金币", Brush.linearGradient(listOf(Color(0xFFF59E0B), Color(0xFFEA580C))))
    }
    /**
     * When the viewer is not VIP, the ribbon shows svipName; only VIP viewers see vipName.
     */
    if (!isVip) {
        return RibbonInfo(svipName, Brush.linearGradient(listOf(Color(0xFFF472B6), Color(0xFFEC4899))))
    }
    return RibbonInfo(vipName, Brush.linearGradient(listOf(Color(0xFFFACC15), Color(0xFFF59E0B))))
}

/**
 * Draws a diagonal corner ribbon, meant to be aligned to the top-end corner of its parent. The 8dp
 * top-end rounding matches the cover's 8dp corners, so the clipped ribbon follows the card's
 * outline.
 */
@Composable
private fun RibbonBadge(
    text: String,
    gradient: Brush,
    modifier: Modifier = Modifier,
) {
    // Container box: 44dp square, clipped so ribbon doesn't overflow.
    Box(
        modifier = modifier
            .size(44.dp)
            .clip(RoundedCornerShape(topEnd = 8.dp)),
    ) {
        // The strip is pushed right and down from the top-end corner and then rotated 45 degrees.
        // A graphics-layer rotation only changes drawing, so alignment and offset are worked out
        // on the unrotated strip, and whatever the rotation carries past the 44dp square is cut
        // off by the outer clip.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(14.dp, 4.dp)
                .graphicsLayer { rotationZ = 45f }
                .width(62.dp)
                .background(gradient)
                .padding(vertical = 1.5.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = text,
                style = TextStyle(
                    color = Color.White,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    shadow = Shadow(
                        color = Color.Black.copy(alpha = 0.2f),
                        offset = Offset(0f, 1f),
                        blurRadius = 1f,
                    ),
                    textAlign = TextAlign.Center,
                ),
            )
        }
    }
}

/**
 * Placeholder that mirrors VideoCard's layout (cover, 8dp gap, text lines), so swapping skeletons
 * for real cards keeps row heights close.
 */
@Composable
fun VideoCardSkeleton(
    isVip: Boolean,
    modifier: Modifier = Modifier,
) {
    // Must stay in step with VideoCard's ratio. aspectRatio is width over height, so a 160dp-wide
    // card is 100dp tall at 1.6 and 160dp tall at 1.0.
    val ratio = if (isVip) 1.6f else 1.0f
    val isDark = LocalIsDarkTheme.current
    Column(modifier = modifier) {
        // Cover skeleton
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(ratio)
                .clip(RoundedCornerShape(8.dp))
                .background(if (isDark) Color(0xFF1a1a1a) else Color(0xFFE0E0E0)),
        )

        // Same gap as VideoCard's cover-to-title spacer.
        Spacer(modifier = Modifier.height(8.dp))

        // Title skeleton
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(14.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(if (isDark) Color(0xFF1a1a1a) else Color(0xFFE0E0E0)),
        )

        // The second bar covers 60% of the width, which suggests a two-line title whose last line
        // is shorter.
        Spacer(modifier = Modifier.height(6.dp))

        // Second line skeleton
        Box(
            modifier = Modifier
                .fillMaxWidth(0.6f)
                .height(14.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(if (isDark) Color(0xFF1a1a1a) else Color(0xFFE0E0E0)),
        )
    }
}

/**
 * The card's width comes entirely from the caller's modifier, such as the weight VideoGrid passes.
 * Its height follows from the cover's aspect ratio plus up to two lines of title.
 */
@Composable
fun VideoCard(
    video: Video,
    isVip: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    vipName: String = "VIP",
    svipName: String = "SVIP",
) {
    // Same ratio rule as VideoCardSkeleton: 1.6 for VIP viewers and square otherwise.
    val ratio = if (isVip) 1.6f else 1.0f
    val isDark = LocalIsDarkTheme.current
    val context = LocalContext.current
    // Remembered so that the same interaction source survives recomposition. Passing indication =
    // null below disables the visual press feedback while keeping the click.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = modifier.clickable(interactionSource = interactionSource, indication = null) { onClick() },
    ) {
        // Cover image section
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(ratio)
                .clip(RoundedCornerShape(8.dp))
                .background(if (isDark) Color(0xFF1a1a1a) else Color(0xFF9E9E9E)),
        ) {
            // The box's background colour shows through until the image loads, or if it fails.
            // Crop fills the whole aspect-ratio box, trimming whichever side overflows.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(video.cover)
                    .crossfade(true)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .build(),
                contentDescription = video.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )

            // Bottom gradient overlay
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(30.dp)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color.Black.copy(alpha = 0.6f),
                            ),
                        ),
                    ),
            )

            // Date (bottom-start)
            if (video.publishDate != null) {
                // Drawn over the dark gradient strip, which keeps the white text readable on light
                // covers.
                Text(
                    text = formatDate(video.publishDate),
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(start = 6.dp, bottom = 4.dp),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                    ),
                )
            }

            // Views (bottom-end)
            if (video.views != null) {
                // The whole views row is skipped when views is null, so a missing count shows
                // nothing rather than zero.
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 6.dp, bottom = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A null contentDescription treats the icon as decoration, leaving the number
                    // as the readable content.
                    Icon(
                        imageVector = Icons.Default.PlayArrow,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = Color.White,
                    )
                    Spacer(modifier = Modifier.width(2.dp))
                    Text(
                        text = formatViews(video.views),
                        style = TextStyle(
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Normal,
                        ),
                    )
                }
            }

            // Ribbon corner badge (top-end) - clipped to stay within card bounds
            val ribbon = getRibbonInfo(video, isVip, vipName, svipName)
            // Box children are drawn in the order they are declared, so placing the ribbon last
            // keeps it above the image and the gradient.
            RibbonBadge(
                text = ribbon.text,
                gradient = ribbon.gradient,
                modifier = Modifier.align(Alignment.TopEnd),
            )
        }

        // Matches the skeleton's spacer, so loading and loaded layouts line up.
        Spacer(modifier = Modifier.height(8.dp))

        // Title
        Text(
            text = video.title,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = TextStyle(
                color = if (isDark) Color.White else Color.Black.copy(alpha = 0.87f),
                fontSize = 14.sp,
                lineHeight = 18.sp,
            ),
        )
    }
}

/**
 * Builds the grid from a Column of Rows rather than a lazy list, so every card is composed at
 * once. onVideoClick receives the video's id, not its position in the list.
 */
@Composable
fun VideoGrid(
    videos: List<Video>,
    isVip: Boolean,
    isLoading: Boolean = false,
    skeletonCount: Int = 4,
    onVideoClick: (videoId: Int) -> Unit,
    modifier: Modifier = Modifier,
    vipName: String = "VIP",
    svipName: String = "SVIP",
) {
    Column(modifier = modifier) {
        // The loading state takes precedence, so skeletons are shown even when videos is already
        // non-empty.
        if (isLoading) {
            // Skeleton grid
            for (i in 0 until skeletonCount step 2) {
                // Rows start at i = 0, 2, 4 and so on. With a skeletonCount of 5, rows at 0 and 2
                // get the 8dp bottom gap and the row at 4 gets none, holding one skeleton.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = if (i + 2 < skeletonCount) 8.dp else 0.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    VideoCardSkeleton(
                        isVip = isVip,
                        modifier = Modifier.weight(1f),
                    )
                    // Only an odd count reaches the else branch, and only in the last row.
                    if (i + 1 < skeletonCount) {
                        VideoCardSkeleton(
                            isVip = isVip,
                            modifier = Modifier.weight(1f),
                        )
                    } else {
                        // The weighted spacer keeps a lone last item at half width instead of
                        // letting it stretch across the row.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
        } else {
            // The empty message appears only after loading has finished and the list is empty.
            if (videos.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(32.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "暂无内容",
                        style = TextStyle(
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                            fontSize = 14.sp,
                        ),
                    )
                }
            } else {
                // Walks pairs the same way the skeleton loop does, with the second card read only
                // when i + 1 is in range.
                for (i in videos.indices step 2) {
                    // Built from both ids in the pair, using 0 when there is no second card. For
                    // ids 7, 9 and 11 this gives the keys video_row_7_9 and video_row_11_0.
                    val rowKey = "video_row_${videos[i].id}_${videos.getOrNull(i + 1)?.id ?: 0}"
                    // Ties each row's composition to its pair of ids, so remembered state inside
                    // the cards, such as each interaction source, follows the videos when the list
                    // shifts. A row whose pairing changes is built fresh.
                    key(rowKey) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = if (i + 2 < videos.size) 8.dp else 0.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            VideoCard(
                                video = videos[i],
                                isVip = isVip,
                                onClick = { onVideoClick(videos[i].id) },
                                modifier = Modifier.weight(1f),
                                vipName = vipName,
                                svipName = svipName,
                            )

                            // Same guard as the skeleton loop, so videos[i + 1] is never read out
                            // of range.
                            if (i + 1 < videos.size) {
                                VideoCard(
                                    video = videos[i + 1],
                                    isVip = isVip,
                                    onClick = { onVideoClick(videos[i + 1].id) },
                                    modifier = Modifier.weight(1f),
                                    vipName = vipName,
                                    svipName = svipName,
                                )
                            } else {
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Any unparseable or too-short input, or any exception thrown while parsing, returns the original
 * string unchanged.
 */
private fun formatDate(dateStr: String): String {
    try {
        // Set up the target timezone - all parsing must be relative to Asia/Shanghai
        val shanghaiTimeZone = TimeZone.getTimeZone("Asia/Shanghai")
        // Used only by the date-only branch below.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        format.timeZone = shanghaiTimeZone

        // Parse the input date - use the Shanghai timezone for correct relative comparison
        val normalized = dateStr.replace(Regex("\\.\\d+"), "").replace("Z", "")
        // Before this match, every dot followed by digits is stripped from the text, removing
        // fractional seconds, and every Z is stripped too. A string like ...T10:20:30.123Z
        // therefore reaches the first branch as ...T10:20:30, and all three patterns read the
        // wall-clock fields in Asia/Shanghai.
        val date = when {
            // DateFormat.parse(String) stops once the pattern is satisfied, so trailing text after
            // the seconds, such as an offset, is not read.
            normalized.contains('T') -> {
                val dtFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                dtFormat.timeZone = shanghaiTimeZone
                dtFormat.parse(normalized)
            }
            // A spaced string shorter than 19 characters cannot fill this pattern and falls
            // through to the 10-character branch.
            normalized.contains(' ') && normalized.length >= 19 -> {
                // Format: "yyyy-MM-dd HH:mm:ss" - parse in Shanghai timezone for correct diff
                val dtFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                dtFormat.timeZone = shanghaiTimeZone
                dtFormat.parse(normalized)
            }
            // Only the first ten characters are read, so any time part is discarded and the day is
            // taken as midnight in Shanghai.
            normalized.length >= 10 -> {
                // Format: "yyyy-MM-dd" or "yyyy-MM-ddXX..."
                format.parse(normalized.substring(0, 10))
            }
            else -> null
        } ?: return dateStr

        // For a future date this difference is negative, every derived unit is zero or negative,
        // and the result falls through to the final branch.
        val diffMs = Date().time - date.time
        val diffSeconds = diffMs / 1000
        val diffMinutes = diffSeconds / 60
        val diffHours = diffMinutes / 60
        val diffDays = diffHours / 24
        // Integer division with fixed 30-day months and 365-day years. 45 days gives 1 month, 400
        // days gives 1 year, and 29 days stays in days.
        val diffMonths = diffDays / 30
        val diffYears = diffDays / 365

        // Larger units are tested first, which matters because 365 days would otherwise also read
        // as 12 months. Anything under 60 seconds falls through to the final branch.
        return when {
            diffYears > 0 -> "${diffYears}年前"
            diffMonths > 0 -> "${diffMonths}个月前"
            diffDays > 0 -> "${diffDays}天前"
            diffHours > 0 -> "${diffHours}小时前"
            diffMinutes > 0 -> "${diffMinutes}分钟前"
            else -> "刚刚"
        }
    } catch (e: Exception) {
        // Parse errors or any other exception leave the raw text on the card instead of failing.
        return dateStr
    }
}

/**
 * Rounds to one decimal with a w or k suffix. 12345 becomes 1.2w, 1500 becomes 1.5k, and 999 is
 * shown as is.
 */
private fun formatViews(views: Int): String {
    return when {
        // The checks are made on the raw count, but the shown value is rounded. 9999 takes the k
        // branch and prints 10.0k because 9.999 rounds up.
        views >= 10_000 -> "%.1fw".format(views / 10_000.0)
        views >= 1_000 -> "%.1fk".format(views / 1_000.0)
        else -> views.toString()
    }
}
