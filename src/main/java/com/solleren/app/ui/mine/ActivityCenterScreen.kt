/*
 * Builds the account activity screen, which shows a check-in card, an e-mail binding card and the
 * user's coupons. ActivityCenterScreen holds the loaded values in remembered state and starts
 * refreshAll whenever the signed-in user's id changes. refreshAll gets setter lambdas instead of
 * the state itself and writes each value back through them. The content then shows one of three
 * branches (spinner, error text or the cards), in that order of precedence. Active coupons are
 * listed first, and using one passes its id and package id to the VIP recharge navigation
 * callback.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solleren.app.data.User
import com.solleren.app.data.UserCouponItem
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.common.BackArrowButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun ActivityCenterScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit,
    onNavigateToCheckin: () -> Unit,
    onNavigateToBindEmail: () -> Unit,
    onNavigateToVipRecharge: (pendingUserCouponId: Int, packageId: Int) -> Unit
) {
    // The state starts as null, so the first composition always runs with no user; the effect
    // below runs again once the flow delivers one.
    val user by authViewModel.currentUser.collectAsState(initial = null)
    val scope = rememberCoroutineScope()

    // Starts true, so the spinner covers the screen until the finally block in refreshAll clears
    // it; while user stays null, nothing clears it.
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    var totalDays by remember { mutableStateOf(0) }
    var boundEmail by remember { mutableStateOf("") }
    var coupons by remember { mutableStateOf<List<UserCouponItem>>(emptyList()) }

    // Keyed on the id rather than the User object, so a refreshed User with the same id does not
    // restart the load; a change to null restarts the effect, but the block then skips the load.
    LaunchedEffect(user?.id) {
        if (user != null) {
            // The work is launched in the composition-wide scope, not the effect's own scope. The
            // { user } lambda reads the state each time it is called, not the value captured when
            // the effect started, so refreshAll sees later values of user.
            refreshAll(scope, { user }, authViewModel, { isLoading = it }, { errorMessage = it }, { totalDays = it }, { boundEmail = it }, { coupons = it })
        }
    }

    val couponsSorted = remember(coupons) {
        // A stable partition: active coupons first, the rest after, each group in its original
        // order. Example: [used A, active B, expired C, active D] becomes [B, D, A, C].
        coupons.filter { it.status == "active" } + coupons.filter { it.status != "active" }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        text = "活动中心",
                        color = MineColors.TextPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = {
                    BackArrowButton(tint = MineColors.TextPrimary, onClick = onBack)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MineColors.Surface)
            )
        },
        containerColor = MineColors.Background
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = MineColors.Primary
                )
            } else if (errorMessage != null) {
                // errorMessage is a delegated var, so the null check above cannot smart-cast it;
                // the elvis operator supplies the non-null String that Text needs.
                Text(
                    text = errorMessage ?: "",
                    modifier = Modifier.align(Alignment.Center).padding(16.dp),
                    color = MineColors.TextSecondary,
                    fontSize = 14.sp
                )
            } else {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    ActivityCenterCard(
                        title = "签到",
                        subtitle = "累计签到 $totalDays 天",
                        actionText = "去签到",
                        actionColor = MineColors.Primary,
                        onClick = onNavigateToCheckin
                    )

                    // refreshAll trims the e-mail before storing it, so an e-mail made only of
                    // whitespace counts as not bound. The card stays clickable in both cases.
                    val bound = boundEmail.isNotEmpty()
                    ActivityCenterCard(
                        title = "绑定邮箱",
                        subtitle = if (bound) "已绑定：$boundEmail" else "未绑定邮箱",
                        actionText = if (bound) "已绑定" else "去绑定",
                        actionColor = if (bound) Color(0xFF4ADE80) else MineColors.Primary,
                        onClick = onNavigateToBindEmail
                    )

                    // Coupons appear only when a user is present, even if the list still holds
                    // items from an earlier load.
                    if (user != null && couponsSorted.isNotEmpty()) {
                        couponsSorted.forEach { c ->
                            CouponCard(
                                item = c,
                                onUse = {
                                    onNavigateToVipRecharge(c.id, c.packageId)
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ActivityCenterCard(
    title: String,
    subtitle: String,
    actionText: String,
    actionColor: Color,
    onClick: () -> Unit
) {
    // clip comes before background and clickable, so both the fill and the click ripple follow the
    // rounded corners. padding comes last, so the padded area is also part of the click target.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MineColors.Surface)
            .clickable(onClick = onClick)
            .padding(14.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight makes the title column take all the leftover width, which pushes the
            // action text to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = MineColors.TextPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = subtitle,
                    color = MineColors.TextSecondary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            Text(
                text = actionText,
                color = actionColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun CouponCard(
    item: UserCouponItem,
    onUse: () -> Unit
) {
    val (text, color) = couponStatusText(item.status)

    // Unlike ActivityCenterCard, this box has no clickable modifier; only the button below reacts
    // to taps.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(12.dp))
            .background(Color(0xFF121212))
            .padding(14.dp)
    ) {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With no name, the label falls back to the coupon id, e.g. couponId 7 gives
                // "优惠券#7".
                val couponName = item.name ?: ("优惠券#" + item.couponId)
                Text(
                    text = couponName,
                    color = MineColors.TextPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = text,
                    color = color,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(modifier = Modifier.height(6.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null or empty expiresAt is treated as no expiry and gets the
                // permanent-validity label.
                val expiresText = item.expiresAt?.takeIf { it.isNotEmpty() }?.let { "到期：$it" } ?: "永久有效"
                Text(
                    text = expiresText,
                    color = MineColors.TextSecondary,
                    fontSize = 12.sp
                )

                // This uses the same "active" test as the sort in ActivityCenterScreen, so only
                // coupons in the top group get a use button.
                if (item.status == "active") {
                    Button(
                        onClick = onUse,
                        shape = RoundedCornerShape(999.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MineColors.Primary),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp)
                    ) {
                        Text("使用", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

// Reloads check-in status, bound e-mail and coupons; does nothing without a signed-in user.
private fun refreshAll(
    scope: CoroutineScope,
    currentUser: () -> User?,
    authViewModel: AuthViewModel,
    setLoading: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    setTotalDays: (Int) -> Unit,
    setBoundEmail: (String) -> Unit,
    setCoupons: (List<UserCouponItem>) -> Unit
) {
    // Leaves before launching, so neither the loading flag nor the error state changes when no
    // user is signed in.
    currentUser()?.id ?: return
    scope.launch {
        setLoading(true)
        // Clears any earlier error first, so a retry that succeeds leaves the content visible.
        setError(null)
        try {
            // refreshUser is called before the e-mail is read through currentUser() further down,
            // so the e-mail comes after the refresh attempt.
            authViewModel.refreshUser()
            val checkinResp = RetrofitClient.apiService.getCheckinStatus()
            // When success is false, totalDays keeps its previous value and no error is set.
            if (checkinResp.success) setTotalDays(checkinResp.totalDays)

            val me = currentUser()
                setBoundEmail((me?.email ?: "").trim())

            // Only the first page is requested, so the list shows only the coupons on that page.
            val couponsResp = RetrofitClient.apiService.getUserCoupons(page = 1)
            // A successful response with null items is shown as an empty list.
            if (couponsResp.success) setCoupons(couponsResp.items ?: emptyList())
            else {
                setCoupons(emptyList())
                val msg = couponsResp.message
                // A non-blank message sets the error, which hides all the cards, not just the
                // coupons. A blank or null message leaves the cards showing with no coupons.
                if (!msg.isNullOrBlank()) setError(couponsResp.message)
            }
        } catch (e: Exception) {
            // Catches any Exception thrown by the calls above. If the exception has no message,
            // the concatenation adds the text "null".
            setError("加载失败: " + e.message)
        } finally {
            // Runs on success, on failure and on an early error, so the spinner is cleared in
            // every case.
            setLoading(false)
        }
    }
}

/**
 * Any status other than "used" or "expired", "active" included, gets the unused label. For
 * example, "pending" shows that label but is sorted after the active coupons and gets no use
 * button.
 */
private fun couponStatusText(status: String): Pair<String, Color> {
    return when (status) {
        "used" -> "已使用" to Color(0xFF9CA3AF)
        "expired" -> "已过期" to Color(0xFFEF4444)
        else -> "未使用" to Color(0xFF4ADE80)
    }
}
