/*
 * Renders a one-row summary of the currently selected VIP package as the content of a lazy list
 * item. On each composition it looks up the package whose id matches selectedPackageId. If there
 * is no match, including a null selection, nothing is drawn. Otherwise it builds a card label, a
 * validity phrase and a benefit line from the package's days, memberType, groupName and
 * bonusAmount. These are shown in a bordered gradient box, with a star icon pushed into the left
 * padding.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.VipPackageItem

/**
 * Container for VIP package item content.
 * Renders the selected package info row with gradient background and border.
 */
internal class VipPackageItemContent(
    private val vipLabel: String,
    private val svipLabel: String,
    private val packages: MutableState<List<VipPackageItem>>,
    private val selectedPackageId: MutableState<Int?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        // Reading both MutableState values here makes this item recompose whenever the package
        // list or the selection changes; a stale or null id simply finds no package.
        val pkg = packages.value.firstOrNull { it.id == selectedPackageId.value }
        if (pkg != null) {
            // Branches are tried top to bottom and the first match wins; for example 365 days
            // falls in 364..366, while 10 days matches nothing and leaves the label empty.
            val durationLabel = when {
                pkg.days > 999 -> "永久卡"
                pkg.days in 364..366 -> "年卡"
                pkg.days in 90..93 -> "季卡"
                pkg.days in 30..31 -> "月卡"
                pkg.days == 7 -> "周卡"
                pkg.days in 1..3 -> "体验卡"
                else -> ""
            }
            // Only exactly 9999 days takes the first branch; 730 days is a whole multiple of 365
            // and shows as 2 years, while 400 days is not and stays as 400 days.
            val durationText = when {
                pkg.days == 9999 -> "永久"
                pkg.days >= 365 && pkg.days % 365 == 0 -> "${pkg.days / 365}年内"
                else -> "${pkg.days}天内"
            }
            // Benefit name depends on the member type
            val benefitName = when (pkg.memberType) {
                "low" -> vipLabel
                "high" -> "${vipLabel}和$svipLabel"
                else -> pkg.groupName
            }
            val benefitText = "${benefitName}视频${durationText}免费观看"
            // Bonus coins suffix
            val bonusCoinsText = if (pkg.bonusAmount > 0) {
                "，升级就送${pkg.bonusAmount.toInt()}金币"
            } else ""

            // Padding is applied twice: the vertical 8dp before border and background acts as
            // outer spacing, and the 34dp horizontal padding after them is inner space that leaves
            // room for the star.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp)
                    .height(60.dp)
                    .border(1.dp, Color(0xBFFBBF24), RoundedCornerShape(12.dp))
                    .background(
                        Brush.radialGradient(
                            colors = listOf(Color(0x33FBBF24), Color(0xFA0F1729)),
                            center = Offset(0f, 0f),
                            radius = 800f
                        ),
                        RoundedCornerShape(12.dp)
                    )
                    .padding(horizontal = 34.dp, vertical = 10.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Star icon, placed left of the text column
                Box(
                    modifier = Modifier
                        .size(14.dp)
                        .align(Alignment.CenterStart)
                        .offset(x = (-24).dp)
                ) {
                    // The star's box is aligned to the start edge and then shifted 24dp left, so
                    // it sits inside the 34dp inner padding rather than over the text.
                    Text("⭐", fontSize = 14.sp, color = Color(0xFFFBBF24))
                }
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = "已选${pkg.groupName}${durationLabel}",
                        color = Color(0xFFE5E7EB),
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                    )
                    // With maxLines set to 1, a long benefit line plus bonus suffix is cut off
                    // instead of wrapping past the fixed 60dp box height.
                    Text(
                        text = "${benefitText}${bonusCoinsText}",
                        color = Color(0xFFE5E7EB),
                        fontSize = 14.sp,
                        lineHeight = 20.sp,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
