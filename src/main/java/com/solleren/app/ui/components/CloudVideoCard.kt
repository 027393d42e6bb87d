/*
 * Renders a tappable card for a cloud video: a rounded 16:10 cover box with a layered overlay, and
 * a fixed-height title area below it. Inside the cover box, the layers are drawn in order: the
 * cover image or a placeholder icon, a dark bottom gradient, optional duration text, and an
 * optional corner ribbon, so each later layer sits on top. CloudVideoCard picks the ribbon label
 * and gradient from isFree, coinPrice and area. It then hands them to CloudRibbonBadge, which
 * draws a rotated strip clipped to the top-right corner. The isDark flag switches the cover
 * background, placeholder tint and title color.
 */
package com.solleren.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.filled.PlayCircleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import coil.request.ImageRequest
import com.solleren.app.data.model.DownloadStatus

/**
 * 云端视频卡片：
 * - 顶部 16:10 圆角封面（Coil 异步加载，无封面时显示播放图标），左下角叠加时长文字，右上角可选飘带角标
 * - 底部两行标题，颜色随 isDark 切换
 */
@Composable
fun CloudVideoCard(
    videoId: Int,
    title: String,
    coverUrl: String?,
    timeText: String? = null,
    downloadStatus: DownloadStatus? = null,
    isDark: Boolean,
    /** 免费/金币/会员角标；null 表示不显示 */
    area: String? = null,
    isFree: Boolean? = null,
    coinPrice: Int? = null,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    vipName: String = "VIP",
    svipName: String = "SVIP",
) {
    val ctx = LocalContext.current
    // Remembered so the same source survives recomposition; passing it with indication = null
    // makes taps show no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = modifier
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The aspect ratio comes after fillMaxWidth, so the height is derived from the width: a
        // 320dp-wide card gets a 200dp-tall cover. Clipping comes before the background, so the
        // rounded corners apply to the background and to every child.
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 10f)
                .clip(RoundedCornerShape(8.dp))
                .background(if (isDark) Color(0xFF1A1A1A) else Color(0xFFE0E0E0)),
            contentAlignment = Alignment.TopStart,
        ) {
            // The null check and the empty-string check both lead to the placeholder icon.
            if (!coverUrl.isNullOrEmpty()) {
                // Crop scales the image to cover the whole box while keeping its proportions, and
                // cuts off the overflow; crossfade fades the image in once it has loaded.
                AsyncImage(
                    model = ImageRequest.Builder(ctx)
                        .data(coverUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Icon(
                    imageVector = Icons.Default.PlayCircleOutline,
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp)
                        .align(Alignment.Center),
                    tint = if (isDark) Color.White.copy(alpha = 0.24f) else Color.Black.copy(alpha = 0.26f),
                )
            }

            // 底部渐变遮罩 + 时长文字
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(30.dp)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, Color.Black.copy(alpha = 0.6f)),
                        ),
                    ),
            )
            // The gradient above is drawn even when there is no duration text; this text is placed
            // after it so it renders on top of the darkened strip.
            if (!timeText.isNullOrEmpty()) {
                Text(
                    text = timeText,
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

            // 右上角飘带角标（叠在封面上，不占用列布局空间）
            if (area != null) {
                // Branch order sets the priority: free beats a coin price, and a coin price beats
                // area. For example, isFree = true with coinPrice = 10 gives the free label. A
                // coinPrice of 0 or below counts as no price. Any area other than "high_member"
                // falls through to vipName.
                val ribbonConfig = when {
                    isFree == true -> Pair(
                        Brush.linearGradient(listOf(Color(0xFF22C55E), Color(0xFF10B981))),
                        "免费"
                    )

                    coinPrice != null && coinPrice > 0 -> Pair(
                        Brush.linearGradient(listOf(Color(0xFFF59E0B), Color(0xFFEA580C))),
                        "金币"
                    )

                    area == "high_member" -> Pair(
                        Brush.linearGradient(listOf(Color(0xFFF472B6), Color(0xFFEC4899))),
                        svipName
                    )

                    else -> Pair(
                        Brush.linearGradient(listOf(Color(0xFFFACC15), Color(0xFFF59E0B))),
                        vipName
                    )
                }

                // Placed last in the cover box so it draws above the image and the gradient. It
                // appears only when area is non-null, even if isFree or coinPrice is set.
                CloudRibbonBadge(
                    text = ribbonConfig.second,
                    gradient = ribbonConfig.first,
                    modifier = Modifier.align(Alignment.TopEnd)
                )
            }
        }

        Spacer(Modifier.height(8.dp))
        // The fixed 40dp height keeps cards the same height whether the title takes one line or
        // two. At default font scale, two 18sp lines take about 36dp.
        Box(
            Modifier
                .fillMaxWidth()
                .height(40.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                text = title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = TextStyle(
                    color = if (isDark) Color.White else Color.Black.copy(alpha = 0.87f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.W500,
                    lineHeight = 18.sp,
                ),
            )
        }
    }
}

/**
 * The outer 44dp box is clipped with only its top-end corner rounded by 8dp, matching the cover's
 * corner. The 62dp strip inside is longer than the box, so the clip trims both of its ends and
 * leaves a diagonal band across the corner.
 */
@Composable
private fun CloudRibbonBadge(
    text: String,
    gradient: Brush,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .size(44.dp)
            .clip(RoundedCornerShape(topEnd = 8.dp))
    ) {
        // The offset pushes the strip 14dp right and 4dp down from the top-end corner. The
        // graphicsLayer then rotates it 45° about its own center at draw time, without changing
        // layout. The vertical padding around the text sets the band's thickness.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = 14.dp, y = 4.dp)
                .graphicsLayer { rotationZ = 45f }
                .width(62.dp)
                .background(gradient)
                .padding(vertical = 1.5.dp),
            contentAlignment = Alignment.Center
        ) {
            // The faint shadow, 1px down, keeps the white 9sp label readable against the lighter
            // ends of the gradient.
            Text(
                text = text,
                style = TextStyle(
                    color = Color.White,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Bold,
                    shadow = Shadow(
                        color = Color.Black.copy(alpha = 0.2f),
                        offset = Offset(0f, 1f),
                        blurRadius = 1f
                    ),
                    textAlign = TextAlign.Center
                )
            )
        }
    }
}
