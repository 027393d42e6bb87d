/*
 * Shows a membership purchase screen with a coupon strip, a switch between the "high" and "low"
 * member types, the packages of the chosen type, an explanation text and a pay bar that opens a
 * payment sheet. State starts from MembershipManager's synchronous caches, and two launched loads
 * then refresh the names, packages, coupons and daily download counts. The chosen member type
 * decides the package list. The package id and the coupon id resolve to selectedPackage and
 * selectedCoupon, which feed the price calculation. finalPrice drives both the pay label and the
 * amount handed to PaymentBottomSheet. PackageCard draws one package tile and PrivilegeItem draws
 * one benefit icon with its label.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.InvertColors
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solleren.app.data.manager.MembershipManager
import com.solleren.app.data.model.User
import com.solleren.app.data.model.UserCouponItem
import com.solleren.app.data.model.VipPackageItem
import com.solleren.app.ui.components.PaymentBottomSheet
import com.solleren.app.ui.components.ShowMessage
import com.solleren.app.ui.theme.LocalIsDarkTheme

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * 会员开通页
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MembershipScreen(
    token: String,
    user: User? = null,
    initialMemberType: String = "high",
    preselectedCouponId: Int? = null,
    onBack: () -> Unit,
    onNavigateToCouponCenter: (id: Int, discount: Int) -> Unit = { _, _ -> },
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val isDark = LocalIsDarkTheme.current
    val config = LocalConfiguration.current
    val density = LocalDensity.current
    // Wrapped in remember so the manager is looked up once while the screen stays in the
    // composition, not on every recomposition.
    val memMgr = remember { MembershipManager.getInstance(context) }

    // ── State ──
    val packages = remember { mutableStateOf(memMgr.getVipPackagesSync()) }
    // The spinner shows only when the cache is empty. It stays up until something passed to
    // loadMembershipData sets this flag back to false.
    val isLoadingPackages = remember { mutableStateOf(memMgr.getVipPackagesSync().isEmpty()) }
    val selectedMemberType = remember { mutableStateOf(initialMemberType) }
    // Starts on the shortest package of initialMemberType, for example 30 days before 90 and 365.
    // It is null when the cache has no package of that type, and the pay button then does nothing.
    val selectedPackageId = remember {
        mutableStateOf(
            memMgr.getVipPackagesSync().filter { it.memberType == initialMemberType }
                .sortedBy { it.days }.firstOrNull()?.id
        )
    }
    // Both counts stay 0 until a load writes them, so the explanation text reads "0" per day until
    // then.
    val svipMaxDownloads = remember { mutableIntStateOf(0) }
    val vipMaxDownloads = remember { mutableIntStateOf(0) }
    val lazyListState = rememberLazyListState()
    val showPaymentSheet = remember { mutableStateOf(false) }
    val showMessage = remember { mutableStateOf<String?>(null) }
    val userCoupons = remember { mutableStateOf(emptyList<UserCouponItem>()) }
    // The preselected coupon id is held from the start, but selectedCoupon stays null until a
    // coupon with that id arrives in userCoupons. Until then the price ignores it.
    val selectedUserCouponId = remember { mutableStateOf(preselectedCouponId) }

    // Either name may be null; the type switch and the explanation fall back to "SVIP" and "VIP".
    val svipName = remember { mutableStateOf(memMgr.getSvipNameSync()) }
    val vipName = remember { mutableStateOf(memMgr.getVipNameSync()) }

    // ── Computed ──
    val currentMemberPackages = remember(packages.value, selectedMemberType.value) {
        // Recomputed only when the package list or the member type changes. It feeds the package
        // row, sorted by days ascending.
        packages.value.filter { it.memberType == selectedMemberType.value }
            .sortedBy { it.days }
    }
    val selectedPackage = remember(packages.value, selectedPackageId.value) {
        // Resolved by id against the current list. An id that is no longer present gives null, and
        // the price falls back to 0.0.
        packages.value.find { it.id == selectedPackageId.value }
    }
    val selectedCoupon = remember(userCoupons.value, selectedUserCouponId.value) {
        userCoupons.value.find { it.id == selectedUserCouponId.value }
    }

    // Price calculation
    val (discountAmount, finalPrice) = remember(selectedCoupon, selectedPackage) {
        // With no package the base is 0.0. With no coupon the result is 0.0 discount and 0.0
        // payable, and the 0.01 floor below is skipped.
        val basePrice = selectedPackage?.price ?: 0.0
        if (selectedCoupon == null) return@remember 0.0 to basePrice

        // The type is matched case-insensitively after trimming, so " Percent " counts as
        // "percent". A null type becomes an empty string and falls to the else branch.
        val type = selectedCoupon.couponType?.trim()?.lowercase() ?: ""
        // discountValue is text; null or non-numeric text parses to 0.0, which matches neither
        // branch and leaves the price unchanged.
        val discountVal = selectedCoupon.discountValue?.toDoubleOrNull() ?: 0.0

        // Example: base 30.0 with percent 20 gives 30 × 0.8 = 24.0 and a discount of 6.0. A
        // percent of 100 or more is ignored and leaves 30.0. Fixed 50 on base 30 gives −20, which
        // is floored to 0.01, so the discount is 29.99.
        val payable = when {
            type == "percent" && discountVal > 0 && discountVal < 100 -> basePrice * (1 - discountVal / 100)
            type == "fixed" && discountVal > 0 -> basePrice - discountVal
            else -> basePrice
        }.let { if (it.isInfinite() || it.isNaN()) basePrice else it }
            .coerceAtLeast(0.01)

        // The discount is clamped at 0.0. Example: with no package but a coupon, the floor lifts
        // payable to 0.01, and 0 − 0.01 would otherwise be negative.
        val disc = (basePrice - payable).coerceAtLeast(0.0)
        disc to payable
    }

    // ── Load data ──
    LaunchedEffect(Unit) {
        // The work runs in the screen's rememberCoroutineScope rather than the effect's own scope,
        // so it is cancelled when MembershipScreen leaves the composition.
        scope.launch {
            // Any failure here is swallowed silently, and both names keep the values read
            // synchronously at start.
            try {
                // The manager caches the names it loads.
                val (vip, svip) = memMgr.getCachedNames()
                vipName.value = vip
                svipName.value = svip
            } catch (_: Exception) {}
        }
    }

    // A separate one-time effect, so a failure in the name load cannot stop the package and coupon
    // load.
    LaunchedEffect(Unit) {
        scope.launch {
            try {
                // Packages (with both types' names and daily download counts), then the unused
                // coupons; a preselected coupon also selects its package.
                loadMembershipData(
                    memMgr, token, packages, isLoadingPackages, vipName, svipName, selectedPackageId,
                    preselectedCouponId, userCoupons, selectedMemberType, selectedUserCouponId,
                    svipMaxDownloads, vipMaxDownloads,
                )
            } catch (err: Exception) {
                // Only failures outside loadMembershipData's own tries reach here.
                Timber.e("MembershipScreen: ${err.message}")
            }
        }
    }

    // ── UI ──
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "开通会员",
                        fontWeight = FontWeight.Bold,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = MaterialTheme.colorScheme.onSurface)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                ),
            )
        },
        containerColor = MaterialTheme.colorScheme.surface,
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
            ) {
                // ═══ 管理优惠券 ═══
                item {
                    // Passes the selected package id, or −1 when none is selected, and its price
                    // truncated to an Int. For example 29.9 becomes 29, and no package gives 0.
                    TextButton(
                        onClick = {
                            onNavigateToCouponCenter(
                                selectedPackageId.value ?: -1,
                                packages.value.find { it.id == selectedPackageId.value }?.price?.toInt() ?: 0,
                            )
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentWidth(Alignment.End)
                            .padding(horizontal = 20.dp, vertical = 8.dp),
                    ) {
                        Text(
                            "管理优惠券",
                            color = Color(0xFFFF693C),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                }

                // ═══ 开通其他可领取的优惠券 ═══
                item {
                    // The coupon strip appears only once the user has coupons; until then the else
                    // branch holds a placeholder.
                    if (userCoupons.value.isNotEmpty()) {
                        LazyRow(
                            modifier = Modifier.padding(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // Colours cycle by index through gradientColors, so with n pairs,
                            // coupon n reuses pair 0. Tapping a coupon only assigns its id here;
                            // the lambda has no branch that clears the selection.
                            itemsIndexed(userCoupons.value) { idx, coupon ->
                                CouponCard(
                                    item = coupon,
                                    gradientPair = gradientColors[idx % gradientColors.size],
                                    isSelectionMode = true,
                                    isSelected = selectedUserCouponId.value == coupon.id,
                                    isDark = isDark,
                                    onUseClick = { selectedUserCouponId.value = coupon.id },
                                )
                            }
                        }
                        Spacer(Modifier.height(12.dp))
                    } else {
                        // This Box has no content, so its size is just its padding, about 32 by 24
                        // dp, which keeps a gap where the strip would be.
                        Box(modifier = Modifier.padding(horizontal = 16.dp).padding(vertical = 12.dp)) {
                            // Spacer
                        }
                    }
                }

                // ═══ 会员类型切换 ═══
                item {
                    Row(
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .fillMaxWidth()
                            .background(
                                if (isDark) Color(0xFF2A2A2A) else Color(0xFFF5F5F5),
                                RoundedCornerShape(12.dp),
                            ),
                    ) {
                        // The "high" entry is always drawn first and "low" second; the strings are
                        // the keys compared against each package's memberType.
                        listOf(
                            "high" to (svipName.value ?: "SVIP"),
                            "low" to (vipName.value ?: "VIP"),
                        ).forEach { (type, name) ->
                            val isSelected = selectedMemberType.value == type
                            // Switching type also reselects the shortest package of that type.
                            // Without this, the old id would point at a package not shown in the
                            // list, but it would still be priced and paid for.
                            TextButton(
                                onClick = {
                                    selectedMemberType.value = type
                                    val filtered = packages.value.filter { it.memberType == type }
                                    selectedPackageId.value = filtered.sortedBy { it.days }.firstOrNull()?.id
                                },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(10.dp),
                                colors = ButtonDefaults.textButtonColors(
                                    containerColor = if (isSelected) {
                                        // A selected "high" button gets a white container. A
                                        // selected "low" button gets one of two fixed colours
                                        // depending on the theme.
                                        if (type == "high") Color.White
                                        else if (isDark) Color(0xFF3A3A3A) else Color(0xFFFF9500)
                                    } else Color.Transparent,
                                    contentColor = when {
                                        // Content colour follows the container: white on the
                                        // selected "low" button, black on the selected "high" one,
                                        // and a 70% alpha tint on whichever is unselected.
                                        isSelected && type == "low" -> Color.White
                                        isSelected -> Color.Black
                                        else -> {
                                            if (isDark) Color.White.copy(alpha = 0.7f)
                                            else Color.Black.copy(alpha = 0.7f)
                                        }
                                    },
                                ),
                            ) {
                                Text(
                                    name,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(vertical = 10.dp),
                                )
                            }
                        }
                    }
                }

                item { Spacer(Modifier.height(12.dp)) }

                // ═══ 权益图标 ═══
                item {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                    ) {
                        // These three labels are fixed strings; unlike the explanation text, they
                        // do not read the loaded download counts.
                        PrivilegeItem(Icons.Default.InvertColors, "登录用户: 18次", isDark)
                        PrivilegeItem(Icons.Default.PlayArrow, "海量短剧资源免费", isDark)
                        PrivilegeItem(Icons.Default.AddCircle, "同时收藏: 180个", isDark)
                    }
                }

                item { Spacer(Modifier.height(12.dp)) }

                // ═══ 套餐选择标题 ═══
                item {
                    Text(
                        "选择套餐",
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                    )
                }

                // ═══ 套餐列表 ═══
                item {
                    // Order matters: loading is checked before emptiness, so the empty-list text
                    // does not flash while packages are still loading.
                    when {
                        isLoadingPackages.value -> {
                            Box(
                                modifier = Modifier.padding(20.dp).fillMaxWidth().height(140.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                CircularProgressIndicator(
                                    color = Color(0xFFFF9500),
                                    strokeWidth = 2.5.dp,
                                )
                            }
                        }
                        currentMemberPackages.isEmpty() -> {
                            Box(
                                modifier = Modifier.padding(20.dp).fillMaxWidth().height(60.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    "暂无套餐",
                                    fontSize = 14.sp,
                                    color = Color(0xFF999999),
                                )
                            }
                        }
                        else -> {
                            // lazyListState lives at screen level and is shared by both member
                            // types, so the horizontal scroll position carries over when the type
                            // is switched.
                            LazyRow(
                                state = lazyListState,
                                modifier = Modifier.padding(horizontal = 16.dp),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                // Each card compares its own id with selectedPackageId, so exactly
                                // one card is highlighted when the id exists in this list and none
                                // when it is null.
                                items(currentMemberPackages) { pkg ->
                                    PackageCard(
                                        packageItem = pkg,
                                        isSelected = selectedPackageId.value == pkg.id,
                                        isDark = isDark,
                                        onClick = { selectedPackageId.value = pkg.id },
                                    )
                                }
                            }
                        }
                    }
                }

                // ═══ 会员说明 ═══
                item {
                    Text(
                        "会员说明",
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                    )
                }

                // Computed in the LazyColumn builder, so it is rebuilt whenever the member type, a
                // name or a download count changes. The "high" text uses svipMaxDownloads and the
                // "low" text uses vipMaxDownloads.
                val vipExplanation = if (selectedMemberType.value == "high")
                    "开通${svipName.value ?: "SVIP"}会员，全网畅看，每日可领${svipMaxDownloads.value}个资源，搜索不设限，会员期内资源都可免费提取，会员到期前剧集下载后可继续永久暂存存储。"
                else
                    "开通${vipName.value ?: "VIP"}会员，每日可领${vipMaxDownloads.value}个资源，会员购买资源免费提取，资源临时暂存点，转走永久保存。"

                item {
                    Text(
                        vipExplanation,
                        fontSize = 15.sp,
                        lineHeight = 22.sp,
                        color = if (isDark) Color(0xFFEBEBEB) else Color(0xFF4D4D4D),
                        modifier = Modifier.padding(horizontal = 20.dp),
                    )
                }

                // Trailing space under the explanation, because the pay bar is drawn over the
                // bottom of the list in the same Box.
                item { Spacer(Modifier.height(40.dp)) }
            }

            // ═══ 底部支付按钮 ═══
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(if (isDark) Color(0xFF1A1A1A) else Color.White)
                    .padding(horizontal = 24.dp, vertical = 16.dp),
            ) {
                // The sheet opens only when a package is selected. With a null id the tap is
                // ignored and no message is shown.
                Button(
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    onClick = {
                        if (selectedPackageId.value != null) showPaymentSheet.value = true
                    },
                    shape = RoundedCornerShape(18.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFFFF4B8C),
                    ),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(vertical = 6.dp),
                    ) {
                        // finalPrice is shown with two decimals, so 24.0 appears as "24.00". The
                        // same value is passed as the sheet's amount, so the label and the sheet
                        // agree.
                        Text(
                            "立即支付 ¥" + String.format("%.2f", finalPrice),
                            color = Color(0xFF2C2C2C),
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            // ── Payment Sheet ──
            PaymentBottomSheet(
                show = showPaymentSheet.value,
                amount = finalPrice,
                orderType = "vip",
                pkgId = selectedPackageId.value,
                userCouponId = selectedUserCouponId.value,
                token = token,
                onDismiss = { showPaymentSheet.value = false },
                onOrderCreated = OrderCreatedMessage(showMessage),
                onMessage = { message -> showMessage.value = message },
            )

            // ── Toast ──
            ShowMessage(
                message = showMessage.value,
                onDismiss = { showMessage.value = null },
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 80.dp),
            )
        }
    }
}

/** ── 套餐卡片 ── */
@Composable
internal fun PackageCard(
    packageItem: VipPackageItem,
    isSelected: Boolean,
    isDark: Boolean,
    onClick: () -> Unit,
) {
    // Checked from the longest span down, so the first match wins. For example, 400 days gives the
    // yearly label, 45 gives the monthly one, and 7 gives "7天". 9999 or more gets the first label.
    val durationLabel = when {
        packageItem.days >= 9999 -> "永久会员"
        packageItem.days >= 365 -> "包年"
        packageItem.days >= 90 -> "包季"
        packageItem.days >= 30 -> "包月"
        else -> "${packageItem.days}天"
    }
    // The struck-through price appears only when bonusAmount is positive; zero or a negative value
    // hides it.
    val hasOriginalPrice = packageItem.bonusAmount > 0

    // A selected card gets a fixed accent border at 3 dp. Others get a theme-dependent 1 dp
    // border.
    val borderColor = when {
        isSelected -> Color(0xFFFF4B8C)
        isDark -> Color.White.copy(alpha = 0.2f)
        else -> Color(0xFFE0E0E0)
    }
    val cardBg = when {
        isSelected -> if (isDark) Color(0xFF3D1525) else Color(0xFFFCE4EC)
        isDark -> Color(0xFF2A2A2A)
        else -> Color.White
    }
    val textColor = when {
        isSelected -> Color(0xFFFF4B8C)
        isDark -> Color.White
        else -> Color.Black
    }

    // Remembered per card and passed with indication = null, so a tap selects the card with no
    // ripple drawn.
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier = Modifier
            .width(112.dp)
            .height(140.dp)
            .border(
                width = if (isSelected) 3.dp else 1.dp,
                color = borderColor,
                shape = RoundedCornerShape(12.dp),
            )
            .background(cardBg, RoundedCornerShape(12.dp))
            .clickable(interactionSource = interactionSource, indication = null, onClick = { onClick() })
            .padding(12.dp),
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                durationLabel,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                color = textColor,
            )
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.Bottom) {
                Text(
                    "¥",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = textColor,
                )
                // "%.0f" rounds the price to a whole number, so 29.5 shows as "30". Decimals are
                // hidden on the card but not on the pay button.
                Text(
                    String.format("%.0f", packageItem.price),
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Bold,
                    color = textColor,
                )
            }
            if (hasOriginalPrice) {
                Spacer(Modifier.height(4.dp))
                // The struck-through figure is price plus bonusAmount, for example 30 + 10 shown
                // as "¥40".
                Text(
                    "¥" + String.format("%.0f", packageItem.price + packageItem.bonusAmount),
                    fontSize = 12.sp,
                    color = textColor.copy(alpha = if (isSelected) 0.55f else 0.45f),
                    style = TextStyle(
                        textDecoration = TextDecoration.LineThrough,
                    ),
                )
            }
            // A bottom spacer that offsets the vertically centred column slightly upward.
            Spacer(Modifier.height(4.dp))
        }
    }
}

/** ── 权益图标 ── */
@Composable
private fun PrivilegeItem(icon: ImageVector, label: String, isDark: Boolean) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 48 dp circle filled with the icon tint at 10% alpha, with the 24 dp icon centred
        // inside it.
        Box(
            modifier = Modifier
                .size(48.dp)
                .background(Color(0xFFFF4B8C).copy(alpha = 0.1f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // The label doubles as the content description, so accessibility services read the
            // same text shown below the icon.
            Icon(
                icon,
                contentDescription = label,
                tint = Color(0xFFFF4B8C),
                modifier = Modifier.size(24.dp),
            )
        }
        Spacer(Modifier.height(8.dp))
        Text(
            label,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            color = (if (isDark) Color.White else Color.Black).copy(alpha = if (isDark) 0.7f else 0.6f),
        )
    }
}
