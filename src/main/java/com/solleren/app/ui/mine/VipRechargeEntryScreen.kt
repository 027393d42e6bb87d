/*
 * Holds the VIP recharge screen's state and does its loading, while VipRechargeLazyContent builds
 * the list rows from the state holders and computed prices passed to it. One effect loads packages
 * and then payment methods when the screen is first composed. A second effect loads the user's
 * coupons once a user is present. The package and coupon given by the route seed the selection,
 * and the discount and final price are recomputed on every recomposition from the selected package
 * and a coupon that applies to it.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solleren.app.data.PaymentMethod
import com.solleren.app.data.UserCouponItem
import com.solleren.app.data.VipPackageItem
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.common.BackArrowButton

/**
 * VIP 充值页：加载套餐、支付方式和用户卡券，选中的卡券按其折扣降低应付金额，下单后在浏览器打开支付页。
 * selectedUserCouponId / selectedPkgId 来自路由（优惠券选择页返回或活动中心"使用"）。
 */
@Composable
fun VipRechargeEntryScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit,
    vipLabel: String,
    svipLabel: String,
    selectedUserCouponId: Int?,
    selectedPkgId: Int?,
    onNavigateToVipRecharge: (Int?, Int?) -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val userState = authViewModel.currentUser.collectAsState(initial = null)
    val packages = remember { mutableStateOf<List<VipPackageItem>>(emptyList()) }
    // Keyed on selectedPkgId, so a new route value replaces the remembered selection instead of
    // the old one being kept.
    val selectedPackageId = remember(selectedPkgId) { mutableStateOf(selectedPkgId) }
    // Keyed the same way, so a coupon id coming back from the coupon picker resets the selection.
    val selectedCouponId = remember(selectedUserCouponId) { mutableStateOf(selectedUserCouponId) }
    val userCoupons = remember { mutableStateOf<List<UserCouponItem>>(emptyList()) }
    val paymentMethods = remember { mutableStateOf<List<PaymentMethod>>(emptyList()) }
    // An empty string means no payment method is chosen yet; the first loaded method's code fills
    // it in.
    val payType = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf<String?>(null) }

    // Runs once when the screen enters composition. A reply with success false still goes on to
    // request payment methods, but an exception in the package call skips that request, and the
    // error text shows whichever failure came last.
    LaunchedEffect(Unit) {
        try {
            val resp = RetrofitClient.apiService.getVipPackages()
            if (resp.success) {
                packages.value = resp.packages
                // Without a package from the route the first one is selected.
                if (resp.packages.none { it.id == selectedPackageId.value }) {
                    // Example: the route gives package 7 but the list holds 3 and 5, so nothing
                    // matches and 3 is selected; an empty list sets the selection to null.
                    selectedPackageId.value = resp.packages.firstOrNull()?.id
                }
            } else {
                errorMessage.value = resp.message ?: "获取套餐失败"
            }
            val methods = RetrofitClient.apiService.getPaymentMethods()
            if (methods.success) {
                paymentMethods.value = methods.methods
                // Filled only while payType is still empty, so a method the user already picked is
                // kept.
                if (payType.value.isEmpty()) payType.value = methods.methods.firstOrNull()?.code ?: ""
            }
        } catch (e: Exception) {
            errorMessage.value = "网络错误: ${e.message}"
        }
    }
    // Keyed on the user id, so it runs again after a login or an account switch, and it returns
    // early while no user is loaded.
    LaunchedEffect(userState.value?.id) {
        if (userState.value == null) return@LaunchedEffect
        try {
            val resp = RetrofitClient.apiService.getUserCoupons(1)
            // A null items list becomes empty, so the coupon lookup below simply finds nothing.
            if (resp.success) userCoupons.value = resp.items ?: emptyList()
        } catch (e: Exception) {
            errorMessage.value = "网络错误: ${e.message}"
        }
    }

    // Null while packages are still loading or the selected id is not in the list, which makes the
    // price 0.0 below.
    val pkg = packages.value.find { it.id == selectedPackageId.value }
    // Only an active coupon for any package (0) or for the selected one counts.
    val coupon = userCoupons.value.find { it.id == selectedCouponId.value }
        ?.takeIf { it.status == "active" && (it.packageId == 0 || it.packageId == pkg?.id) }
    val price = pkg?.price ?: 0.0
    // A discountValue that does not parse as a number counts as 0.0.
    val value = coupon?.discountValue?.toDoubleOrNull() ?: 0.0
    // Example: price 100.0 with a percent coupon of "15" gives 15.0 off. A fixed coupon of "120"
    // gives 120.0, which is clamped to 100.0, so the final price is 0.0.
    val discountAmount = when {
        coupon == null -> 0.0
        coupon.couponType == "percent" -> price * value / 100
        else -> value
    }.coerceIn(0.0, price)
    // Never negative, because the discount is clamped to the package price.
    val finalPrice = price - discountAmount

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("VIP充值", color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = { BackArrowButton(tint = Color.White, onClick = onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MineColors.Surface)
            )
        },
        containerColor = Color(0xFF0A0A0A)
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).background(Color(0xFF0A0A0A))) {
            // Only the latest error text is shown, and a later successful load in this function
            // does not clear it.
            errorMessage.value?.let {
                Text(it, color = MineColors.Error, fontSize = 13.sp, modifier = Modifier.padding(16.dp, 8.dp))
            }
            // The state holders themselves are passed, not their values, so the rows can read and
            // write the selection, the pay type and the error text.
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = VipRechargeLazyContent(
                    packagesState = packages,
                    selectedPackageIdState = selectedPackageId,
                    vipLabel = vipLabel,
                    svipLabel = svipLabel,
                    onNavigateToCouponSelect = onNavigateToVipRecharge,
                    selectedUserCouponIdState = selectedCouponId,
                    discountAmount = discountAmount,
                    userCouponsState = userCoupons,
                    paymentMethodsState = paymentMethods,
                    payTypeState = payType,
                    userState = userState,
                    coroutineScope = coroutineScope,
                    context = context,
                    errorMessageState = errorMessage,
                    finalPrice = finalPrice
                )
            )
        }
    }
}
