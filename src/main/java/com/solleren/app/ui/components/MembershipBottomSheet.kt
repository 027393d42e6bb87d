/*
 * Shows a membership purchase dialog that loads tier names and packages from MembershipManager,
 * lets the user pick one of two tiers and a package within it, and reports the choice through
 * onPay. The loaded packages are filtered by the selected tier and sorted by days. A second effect
 * keeps selectedId pointing at a package in that filtered list. The pay button sends the selected
 * id together with the price of the matching package.
 */
package com.solleren.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.solleren.app.data.manager.MembershipManager
import com.solleren.app.data.model.VipPackageItem

@Composable
fun MembershipBottomSheet(
    show: Boolean,
    area: String,
    isDark: Boolean,
    membershipManager: MembershipManager,
    onDismiss: () -> Unit,
    onPay: (packageId: Int, amount: Double) -> Unit,
) {
    // Returning before any remember call drops all local state whenever the sheet is hidden, so
    // each new showing recreates the tab choice from area and reloads the packages.
    if (!show) return

    var packages by remember { mutableStateOf(emptyList<VipPackageItem>()) }
    // Keyed on area so the default tab follows it: "high_member" opens the high tier, and any
    // other value opens the low tier.
    var selectedType by remember(area) { mutableStateOf(if (area == "high_member") "high" else "low") }
    var selectedId by remember { mutableStateOf<Int?>(null) }
    var vipName by remember { mutableStateOf("VIP") }
    var svipName by remember { mutableStateOf("SVIP") }

    // Because of the early return, show is always true inside this effect; it runs once each time
    // the sheet enters composition.
    LaunchedEffect(show) {
        if (show) {
            vipName = membershipManager.getVipName()
            svipName = membershipManager.getSvipName()
            packages = membershipManager.getVipPackages()
        }
    }

    // Rebuilt on every recomposition and sorted ascending by days, so packages with 365, 30 and 90
    // days appear as 30, 90, 365.
    val filtered = packages.filter { it.memberType == selectedType }.sortedWith(compareBy { it.days })
    // Keyed on the filtered list's contents, so the effect reruns when packages load or the tab
    // changes.
    LaunchedEffect(filtered) {
        // Falls back to the shortest package when nothing is selected or the selection belongs to
        // the other tier. With an empty list, the old selection is kept.
        if (filtered.isNotEmpty() && (selectedId == null || filtered.none { it.id == selectedId })) {
            selectedId = filtered[0].id
        }
    }

    // Searches all packages, not just the filtered ones, so the price follows selectedId even
    // before the effect above moves it onto the current tab.
    val selectedPkg = packages.find { it.id == selectedId }
    // Stays 0.0 while nothing is selected; the pay button is disabled in that case.
    val displayPrice = if (selectedPkg != null) selectedPkg.price else 0.0
    // The fraction is dropped, so a bonus of 0.5 becomes 0 and hides the extra tag below.
    val bonus = selectedPkg?.bonusAmount?.toInt() ?: 0

    val bgColor = if (isDark) Color(0xFF1E1E1E) else Color.White
    val textColor = if (isDark) Color.White else Color.Black
    val pinkColor = Color(0xFFFF4B8C)

    // Turning off the platform default width lets the Box take 90% of the screen width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .clip(RoundedCornerShape(16.dp))
                .background(bgColor),
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                // Title
                Text("升级会员", color = textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))

                // Tab toggle
                Row(
                    modifier = Modifier.clip(RoundedCornerShape(999.dp)).background(if (isDark) Color(0xFF2A2A2A) else Color(0xFFF0F0F0)),
                ) {
                    // The high tier is listed first. A click only changes selectedType, and the
                    // filter and selection effect above update the rest.
                    listOf("high" to svipName, "low" to vipName).forEach { (key, label) ->
                        val active = selectedType == key
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(999.dp))
                                .background(if (active) pinkColor else Color.Transparent)
                                .clickable { selectedType = key }
                                .padding(horizontal = 16.dp, vertical = 6.dp),
                        ) {
                            Text(
                                label,
                                color = if (active) Color.White else textColor.copy(alpha = 0.5f),
                                fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
                Spacer(Modifier.height(16.dp))

                // Package plans horizontal
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                ) {
                    filtered.forEach { pkg ->
                        val active = selectedId == pkg.id
                        Column(
                            modifier = Modifier
                                .width(90.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .border(2.dp, if (active) pinkColor else Color.Transparent, RoundedCornerShape(10.dp))
                                .background(if (active) pinkColor.copy(alpha = 0.08f) else if (isDark) Color(0xFF2A2A2A) else Color(0xFFF5F5F5))
                                .clickable { selectedId = pkg.id }
                                .padding(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Checked from the largest threshold down, so 400 days gets the yearly
                            // label, 45 days the monthly label, and anything under 30 shows its
                            // raw day count.
                            val label = when {
                                pkg.days >= 9999 -> "永久"
                                pkg.days >= 365 -> "包年"
                                pkg.days >= 90 -> "包季"
                                pkg.days >= 30 -> "包月"
                                else -> "${pkg.days}天"
                            }
                            Text(label, color = textColor, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                            Spacer(Modifier.height(4.dp))
                            Row(verticalAlignment = Alignment.Bottom) {
                                Text("¥", color = pinkColor, fontSize = 12.sp)
                                // Truncated for display, so 29.9 shows as 29.
                                Text("${pkg.price.toInt()}", color = pinkColor, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                            }
                            if (pkg.bonusAmount > 0) {
                                // The struck-through figure is price plus bonus, e.g. price 30 and
                                // bonus 10 shows ¥40.
                                Text("¥${(pkg.price + pkg.bonusAmount).toInt()}", color = textColor.copy(alpha = 0.4f), fontSize = 11.sp,
                                    textDecoration = TextDecoration.LineThrough)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))

                // Feature tags
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("高清播放", "全站资源", "专属下载").forEach { name ->
                        Text(name, modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(pinkColor.copy(alpha = 0.1f))
                            .padding(horizontal = 8.dp, vertical = 3.dp), color = pinkColor, fontSize = 11.sp)
                    }
                    // Uses the truncated bonus of the selected package, not the first one shown.
                    if (bonus > 0) {
                        Text("赠送${bonus}金币", modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(pinkColor.copy(alpha = 0.1f))
                            .padding(horizontal = 8.dp, vertical = 3.dp), color = pinkColor, fontSize = 11.sp)
                    }
                }
                Spacer(Modifier.height(16.dp))

                // Pay button
                val canAfford = selectedId != null
                Button(
                    onClick = { selectedId?.let { onPay(it, displayPrice) } },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    enabled = canAfford,
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = pinkColor),
                ) {
                    // Shows the whole-number part of the price, matching the package cards.
                    Text("立即支付 ¥${displayPrice.toInt()}", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
