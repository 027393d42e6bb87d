/*
 * Lets a signed-in user pick one of their coupons, or none, and hands the chosen user-coupon id
 * back through onConfirm. CouponSelectScreen owns the loading, error, list and selection states
 * and passes them to loadCoupons, which fills them from the coupon API in the composable's
 * coroutine scope. Loaded coupons are regrouped so used and expired ones follow the rest. Each
 * coupon is checked against its usage rule and the selected package, then drawn as a CouponCard
 * that accepts taps only when usable. The selection stays inside this screen until the confirm
 * button reports it.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.User
import com.solleren.app.data.UserCouponItem
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Maps a coupon status to a label and its color by exact string match; every value other than
 * "used" or "expired" falls to the last branch.
 */
private fun couponStatusText(status: String): Pair<String, Color> {
    return when (status) {
        "used" -> Pair("已使用", Color(0xFF9CA3AF))
        "expired" -> Pair("已过期", Color(0xFFEF4444))
        else -> Pair("待使用", Color(0xFF22C55E))
    }
}

/** couponStatusText for the list pieces of this screen (ActivityCenterScreen has its own labels). */
internal fun couponSelectStatusText(status: String) = couponStatusText(status)

/**
 * Draws one selectable coupon row, with title and optional subtitle on the left and status and
 * check mark on the right. When disabled, the whole box ignores taps, so onClick never fires, and
 * a non-empty disabledReason appears under the text. A selected card switches background and
 * border even if it is also disabled.
 */
@Composable
internal fun CouponCard(
    title: String,
    subtitle: String,
    statusText: String,
    statusColor: Color,
    disabled: Boolean,
    disabledReason: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    val bg = if (selected) Color(0x1AF163AC) else MineColors.Surface
    val border = if (selected) Color(0xE6F163AC) else Color.White.copy(alpha = 0.08f)

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .border(1.dp, border, RoundedCornerShape(14.dp))
            .background(bg)
            .clickable(enabled = !disabled) { onClick() }
            .padding(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = Color(0xFFE5E7EB),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Black,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // An empty subtitle drops both the text and its spacer, so a card without a
                // description stays compact, as the no-coupon card does.
                if (subtitle.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = subtitle,
                        color = Color(0xFF9CA3AF),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // The reason is shown only on disabled cards; callers pass an empty string to show
                // nothing.
                if (disabled && disabledReason.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = disabledReason,
                        color = Color(0xFFFBBF24),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Black,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            Spacer(modifier = Modifier.width(10.dp))

            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    text = statusText,
                    color = statusColor,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black
                )
                Text(
                    text = if (selected) "✓" else "",
                    color = if (selected) MineColors.Primary else Color(0x5994A3B8),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}

/**
 * onBack leaves without a result, while the confirm button passes the current selection, where
 * null means no coupon. selectedPkgId decides which package-bound coupons are usable; null, 0 or
 * any negative value counts as no package chosen.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun CouponSelectScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit,
    onConfirm: (Int?) -> Unit,
    initialUserCouponId: Int? = null,
    selectedPkgId: Int? = null
) {
    // The State object itself is kept, not just its value, so loadCoupons reads the signed-in user
    // at the moment it runs, including when started from the retry button.
    val currentUserState = authViewModel.currentUser.collectAsState(initial = null)
    val currentUser by currentUserState
    val scope = rememberCoroutineScope()

    // Starts true, so the spinner shows until the first load finishes.
    val isLoading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val coupons = remember { mutableStateOf<List<UserCouponItem>>(emptyList()) }
    // remember has no key, so a later change to initialUserCouponId does not reset the selection.
    // An initial id that matches no loaded card leaves every card unselected, yet confirm still
    // reports that id.
    val selectedUserCouponId = remember { mutableStateOf(initialUserCouponId) }

    // Local no-argument wrapper; the call resolves by its parameter list to the top-level
    // five-argument loadCoupons, not to itself.
    fun loadCoupons() = loadCoupons(scope, currentUserState, isLoading, error, coupons)

    // Keyed on the user id, so the list loads on the first composition with a signed-in user and
    // again whenever the id changes; a null id skips the load.
    LaunchedEffect(currentUser?.id) {
        if (currentUser?.id != null) {
            loadCoupons()
        }
    }

    val pkgId = selectedPkgId ?: 0

    // Recomputed only when a new list instance is assigned to coupons. Each coupon goes to exactly
    // one bucket and keeps its server order within that bucket. Statuses other than used and
    // expired land with the available ones.
    val grouped = remember(coupons.value) {
        val available = mutableListOf<UserCouponItem>()
        val used = mutableListOf<UserCouponItem>()
        val expired = mutableListOf<UserCouponItem>()
        coupons.value.forEach { c ->
            when (c.status) {
                "used" -> used.add(c)
                "expired" -> expired.add(c)
                else -> available.add(c)
            }
        }
        Triple(available, used, expired)
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("选择优惠券", color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MineColors.Surface)
            )
        },
        containerColor = Color(0xFF0A0A0A)
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(Color(0xFF0A0A0A))
        ) {
            // Branch order matters: loading wins over an error, and an error wins over an empty
            // list. A failed load also empties the list, so it shows the error and retry view
            // rather than the empty message. A reload replaces the whole list with the spinner.
            when {
                isLoading.value -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = MineColors.Primary
                    )
                }

                error.value != null -> {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Text(text = error.value ?: "", color = MineColors.TextSecondary, fontSize = 14.sp)
                        Spacer(modifier = Modifier.height(12.dp))
                        // The retry handler is built from the same shared states as the initial
                        // load, so its results land in the same list and flags.
                        Button(onClick = CouponReloadAction(scope, currentUserState, isLoading, error, coupons)) { Text("重试") }
                    }
                }

                // Reached only after a successful load that returned no items or a null item list.
                coupons.value.isEmpty() -> {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        Text(text = "暂无卡券", color = MineColors.TextSecondary, fontSize = 14.sp)
                    }
                }

                else -> {
                    val (available, used, expired) = grouped
                    // Flattens the buckets into display order: available first, then used, then
                    // expired. grouped builds new bucket lists on each recompute, so this list
                    // follows every reload.
                    val flatItems = remember(available, used, expired) {
                        ArrayList<UserCouponItem>(available.size + used.size + expired.size).apply {
                            addAll(available)
                            addAll(used)
                            addAll(expired)
                        }
                    }

                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color(0xFF0A0A0A)),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        item {
                            Text(
                                text = "优惠券",
                                color = Color.White,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Black
                            )
                        }

                        // Pinned option for using no coupon. It shows as selected while the
                        // selection is null, and tapping it clears any chosen coupon.
                        item {
                            CouponCard(
                                title = "不使用优惠券",
                                subtitle = "",
                                statusText = "",
                                statusColor = Color.Transparent,
                                disabled = false,
                                disabledReason = "",
                                selected = selectedUserCouponId.value == null,
                                onClick = {
                                    selectedUserCouponId.value = null
                                }
                            )
                        }

                        // Items are keyed by id, so ids must be unique within one response,
                        // because LazyColumn rejects a repeated key.
                        items(
                            items = flatItems,
                            key = { it.id }
                        ) { item ->
                            val (statusText, statusColor) = couponStatusText(item.status)
                            val title = item.name ?: item.code ?: "优惠券"
                            val subtitle = item.description ?: ""

                            // A missing usage rule means no amount, limit or package restriction.
                            val rule = item.usageRule
                            val canByAmount = rule?.canUse ?: true
                            val reachedLimit = rule?.reachedLimit ?: false

                            val isAvailable = (item.status == "active")
                            // Package ids of 0 or below are treated as absent on both sides.
                            // Example: suitablePackageIds [0, 3, 5] becomes [3, 5]. With
                            // selectedPkgId 5 the coupon passes and with 4 it fails. With null,
                            // pkgId is 0 and normalizes to null, so it also fails, because a
                            // limited coupon needs a chosen package.
                            val normalizedSelectedPkgId = if (pkgId > 0) pkgId else null
                            val allowedPkgIds = (rule?.suitablePackageIds ?: emptyList()).filter { it > 0 }
                            val hasPkgLimit = allowedPkgIds.isNotEmpty()
                            val canByPackage = if (hasPkgLimit) {
                                normalizedSelectedPkgId != null && allowedPkgIds.contains(normalizedSelectedPkgId)
                            } else {
                                true
                            }

                            // Only the exact status "active" can be used. An unknown status
                            // sorts and labels as pending but stays disabled.
                            val canUse = isAvailable && !reachedLimit && canByAmount && canByPackage
                            // Only the first failing check supplies the reason, in the order
                            // limit, amount, package. A non-active coupon is disabled with no
                            // reason text and relies on its status label. Example: with no package
                            // chosen and allowed ids [3, 5], the message lists 3,5 and asks for a
                            // package to be picked first.
                            val disableReason = when {
                                !isAvailable -> null
                                // For a reached limit, the rule's own limit reason is preferred,
                                // then its general reason, then a fixed fallback.
                                reachedLimit -> (rule?.reachedLimitReason ?: rule?.reason ?: "已达到优惠券使用上限")
                                !canByAmount -> (rule?.reason ?: "存在卡券使用条件")
                                !canByPackage -> {
                                    if (normalizedSelectedPkgId == null) {
                                        "仅供套餐ID[${allowedPkgIds.joinToString(",")}]使用，请先选择适用套餐"
                                    } else {
                                        "该优惠券不适用于当前套餐"
                                    }
                                }
                                else -> null
                            }

                            CouponCard(
                                title = title,
                                subtitle = subtitle,
                                statusText = statusText,
                                statusColor = statusColor,
                                disabled = !canUse,
                                disabledReason = disableReason ?: "",
                                selected = selectedUserCouponId.value == item.id,
                                onClick = {
                                    if (canUse) {
                                        // This guard adds to the disabled click modifier. Tapping
                                        // the coupon that is already selected keeps it selected
                                        // rather than toggling it off; only the no-coupon card
                                        // clears the choice.
                                        selectedUserCouponId.value = item.id
                                    }
                                }
                            )
                        }

                        item { Spacer(modifier = Modifier.height(6.dp)) }

                        // Confirm sits at the end of the list, after all cards, so with many
                        // coupons the user scrolls down to reach it.
                        item {
                            Button(
                                onClick = { onConfirm(selectedUserCouponId.value) },
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                Text("确认")
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Fills the three shared states from the user coupon API in the given scope. When no user id is
 * present it returns at once and touches no state. isLoading and error are reset at the start so a
 * retry clears an earlier failure, and the finally block clears isLoading on every path,
 * exceptions included.
 */
internal fun loadCoupons(
    scope: CoroutineScope,
    user: State<User?>,
    isLoading: MutableState<Boolean>,
    error: MutableState<String?>,
    coupons: MutableState<List<UserCouponItem>>
) {
    // Only load once a user is signed in
    user.value?.id ?: return
    scope.launch {
        try {
            isLoading.value = true
            error.value = null
            val resp = RetrofitClient.apiService.getUserCoupons(1)
            // Any failure, whether success is false or the call throws, leaves an empty list and a
            // non-null error, which the screen shows as the retry view.
            if (resp.success) {
                coupons.value = resp.items ?: emptyList()
            } else {
                coupons.value = emptyList()
                error.value = resp.message ?: "获取优惠券失败"
            }
        } catch (e: Exception) {
            error.value = "网络错误: ${e.message}"
            coupons.value = emptyList()
        } finally {
            isLoading.value = false
        }
    }
}
