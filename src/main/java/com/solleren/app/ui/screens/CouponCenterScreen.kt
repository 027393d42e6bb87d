/*
 * Shows the signed-in user's coupons as gradient cards, either as a browsable list with status
 * tabs or as a picker for one coupon to apply to a package. CouponCenterScreen keeps the loaded
 * list and a loading flag in remembered state and hands both to loadCoupons once on entry. It then
 * derives the visible list from the tab, and renders a spinner, an empty message or a LazyColumn
 * of CouponCard items. Each card reports taps through onUseClick. The screen routes a tap either
 * to onCouponSelected in selection mode or to onNavigateToMembership otherwise.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.model.UserCouponItem
import com.solleren.app.ui.theme.LocalIsDarkTheme
import kotlinx.coroutines.launch

/**
 * Four two-stop horizontal gradients that cards cycle through by list position, so the fifth card
 * (index 4) reuses the first pair. CouponCard reads element 0 of a pair for its tag text, so each
 * pair needs at least one color.
 */
internal val gradientColors = listOf(
    listOf(Color(0xFFFF6B6B), Color(0xFFEE5A24)),
    listOf(Color(0xFF8E44AD), Color(0xFF6C3483)),
    listOf(Color(0xFFFF6B9D), Color(0xFFC44569)),
    listOf(Color(0xFF00B4DB), Color(0xFF0083B0)),
)

/**
 * In selection mode the title changes, the tab row is hidden, applicability to selectedPackageId
 * decides which cards can be tapped, and currentCouponId marks the chosen card.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CouponCenterScreen(
    token: String,
    onBack: () -> Unit,
    onNavigateToMembership: (Int) -> Unit = {},
    isSelectionMode: Boolean = false,
    selectedPackageId: Int? = null,
    currentCouponId: Int? = null,
    onCouponSelected: (Int) -> Unit = {}
) {
    // Starts at 0; because only the tab row changes it and the row is hidden in selection mode, a
    // picker keeps showing tab 0's sorted list.
    var selectedTab by remember { mutableIntStateOf(0) }
    val tabs = listOf("全部", "已使用", "已过期")

    // The MutableState holders are kept apart from their delegated vars so loadCoupons receives
    // the holders themselves rather than current values.
    val allCouponsState = remember { mutableStateOf<List<UserCouponItem>>(emptyList()) }
    var allCoupons by allCouponsState
    val isLoadingState = remember { mutableStateOf(true) }
    var isLoading by isLoadingState
    val scope = rememberCoroutineScope()

    val backgroundColor = MaterialTheme.colorScheme.background
    val surfaceColor = MaterialTheme.colorScheme.surface
    val isDark = LocalIsDarkTheme.current
    val onSurfaceColor = MaterialTheme.colorScheme.onSurface

    // Keyed on Unit, so loading runs once when the screen enters composition; a later change of
    // token does not reload.
    LaunchedEffect(Unit) {
        scope.launch {
            loadCoupons(token, isLoading = isLoadingState, allCoupons = allCouponsState)
        }
    }

    // Sort: active first, then used, then expired
    val displayCoupons = remember(allCoupons, selectedTab, isSelectionMode) {
        // sortedBy is stable, so coupons with equal rank keep their loaded order: [expired A,
        // active B, used C, active D] becomes [B, D, C, A]. Any unrecognised status gets rank 3
        // and sinks to the end.
        when (selectedTab) {
            0 -> allCoupons.sortedBy { coupon ->
                when (coupon.status) {
                    "active" -> 0
                    "used" -> 1
                    "expired" -> 2
                    else -> 3
                }
            }
            // Tabs 1 and 2 keep only exact status matches in loaded order, so active coupons
            // appear on tab 0 alone.
            1 -> allCoupons.filter { it.status == "used" }
            2 -> allCoupons.filter { it.status == "expired" }
            else -> allCoupons
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(backgroundColor)) {
        TopAppBar(
            title = { Text(if (isSelectionMode) "选择优惠券" else "卡券中心", fontSize = 18.sp, fontWeight = FontWeight.Bold) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = surfaceColor)
        )

        if (!isSelectionMode) {
            TabRow(
                selectedTabIndex = selectedTab,
                containerColor = surfaceColor,
                contentColor = Color(0xFFFF6B6B)
            ) {
                tabs.forEachIndexed { index, title ->
                    Tab(
                        selected = selectedTab == index,
                        onClick = { selectedTab = index },
                        text = {
                            Text(
                                title,
                                fontSize = 13.sp,
                                fontWeight = if (selectedTab == index) FontWeight.Bold else FontWeight.Normal,
                                color = if (selectedTab == index) onSurfaceColor else onSurfaceColor.copy(alpha = 0.5f)
                            )
                        }
                    )
                }
            }
        }

        // Loading wins over the empty check, and the empty message also appears when coupons exist
        // but the current tab filters them all out.
        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color(0xFFFF6B6B))
            }
        } else if (displayCoupons.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("暂无优惠券", fontSize = 14.sp, color = onSurfaceColor.copy(alpha = 0.5f))
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The color index is the coupon's position in the displayed list, so card colors
                // follow the current tab's order rather than load order.
                items(displayCoupons) { coupon ->
                    val idx = displayCoupons.indexOf(coupon)
                    // Outside selection mode every card counts as selectable; inside it, only
                    // coupons that pass isCouponApplicable can be picked.
                    val isSelectable = !isSelectionMode || isCouponApplicable(coupon, selectedPackageId)
                    CouponCard(
                        item = coupon,
                        gradientPair = gradientColors[idx % gradientColors.size],
                        isDark = isDark,
                        isSelectionMode = isSelectionMode,
                        isSelected = currentCouponId == coupon.id,
                        isSelectable = isSelectable,
                        onUseClick = {
                            if (isSelectionMode && isSelectable) {
                                // CouponCard already disables the tag for unavailable coupons, so
                                // this guard repeats the check.
                                onCouponSelected(coupon.id)
                            } else if (!isSelectionMode) {
                                // A missing packageId falls back to 0.
                                val pkgId = coupon.packageId ?: 0
                                onNavigateToMembership(pkgId)
                            }
                        }
                    )
                }
                // Because this footer sits inside the LazyColumn, it only shows when at least one
                // coupon is listed. Tapping it reports id 0 through onCouponSelected.
                if (isSelectionMode) {
                    item {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            "选择不使用优惠券",
                            textAlign = TextAlign.Center,
                            fontSize = 13.sp,
                            color = Color(0xFFFF6B6B),
                            modifier = Modifier.fillMaxWidth().clickable { onCouponSelected(0) }
                        )
                    }
                }
            }
        }
    }
}

/** Same rule as CouponListItem: an active coupon whose packageId is null/0, or matches the package (or none is given). */
private fun isCouponApplicable(coupon: UserCouponItem, selectedPackageId: Int?): Boolean =
    coupon.status == "active" && (coupon.packageId == null || coupon.packageId == 0 || selectedPackageId == null || coupon.packageId == selectedPackageId)

@Composable
internal fun CouponCard(
    item: UserCouponItem,
    gradientPair: List<Color>,
    isDark: Boolean,
    isSelectionMode: Boolean = false,
    isSelected: Boolean = false,
    isSelectable: Boolean = true,
    onUseClick: () -> Unit
) {
    // Used and expired coupons are always unavailable; in selection mode an inapplicable coupon is
    // too. Unavailable cards get a dimmed tag with no click handler and a veil over the whole
    // card.
    val isUnavailable = item.status == "used" || item.status == "expired" || (isSelectionMode && !isSelectable)
    // Branch order matters: a used or expired coupon shows its status label even in selection
    // mode, before the applicability and selected checks. An active coupon outside selection mode
    // falls through to the use label.
    val tagText = when {
        item.status == "used" -> "已使用"
        item.status == "expired" -> "已过期"
        isSelectionMode && !isSelectable -> "不适用"
        isSelectionMode -> if (isSelected) "已选择" else "选择"
        else -> "立即使用"
    }

    // Clipping before the optional border keeps the 2 dp highlight on the same 12 dp rounded
    // outline as the gradient beneath it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .then(
                if (isSelectionMode && isSelected)
                    Modifier.border(2.dp, Color(0xFFFF6B6B), RoundedCornerShape(12.dp))
                else Modifier
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    brush = Brush.horizontalGradient(colors = gradientPair),
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left: coupon info
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    item.name,
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(6.dp))
                // createdAt is shown exactly as the model holds it, with no date formatting here.
                Text(
                    "领取时间：${item.createdAt}",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 11.sp
                )
                Spacer(modifier = Modifier.height(2.dp))
                // An empty expiresAt is replaced by a no-limit label instead of leaving the value
                // blank.
                Text(
                    "使用期限：${item.expiresAt.ifEmpty { "无限制" }}",
                    color = Color.White.copy(alpha = 0.8f),
                    fontSize = 11.sp
                )
            }

            // Right: tag
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(
                        color = Color.White.copy(alpha = if (isUnavailable) 0.5f else 0.9f)
                    )
                    .then(
                        if (!isUnavailable) Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { onUseClick() }
                        ) else Modifier
                    )
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // Available tags take the first color of the card's gradient, tying the label to
                // its card. Unavailable tags turn gray.
                Text(
                    tagText,
                    color = if (isUnavailable) Color.Gray else gradientPair[0],
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // Overlay for unavailable coupons
        if (isUnavailable) {
            // Drawn after the Row inside the same Box, so it sits on top; matchParentSize sizes it
            // to the card without changing the Box's measured size.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        if (isDark) Color.Black.copy(alpha = 0.5f)
                        else Color.White.copy(alpha = 0.45f),
                        RoundedCornerShape(12.dp)
                    )
            )
        }
    }
}
