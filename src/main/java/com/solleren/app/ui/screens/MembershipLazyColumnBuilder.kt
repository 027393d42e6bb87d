/*
 * Builds the membership list content as one lazy item holding a coupon entry row, a switch between
 * the two member types, the package row and an explanation text. The builder forwards all its
 * arguments to MembershipLazyColumnItem. That function reads the MutableState values inside the
 * composable lambda, so changes to them recompose the item. Type switching goes through
 * SelectHighMemberAction and SelectLowMemberAction, which receive the same scope, packages,
 * selection and LazyListState that MembershipPackageRowBuilder uses for the row.
 */
package com.solleren.app.ui.screens

import android.content.res.Configuration
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.model.UserCouponItem
import com.solleren.app.data.model.VipPackageItem
import kotlinx.coroutines.CoroutineScope

/**
 * Can be passed as LazyColumn content. isDark, filteredPackages, selectedCoupon and discountAmount
 * are plain values captured at construction, so the caller needs a new instance to show new
 * values, while the MutableState arguments are read live.
 */
internal class MembershipLazyColumnBuilder(
    private val isDark: Boolean,
    private val filteredPackages: List<VipPackageItem>,
    private val lazyListState: LazyListState,
    private val onNavigateToCouponCenter: (Int?, Int?) -> Unit,
    private val selectedPackageId: MutableState<Int?>,
    private val selectedUserCouponId: MutableState<Int?>,
    private val svipName: MutableState<String>,
    private val scope: CoroutineScope,
    private val selectedMemberType: MutableState<String>,
    private val packages: MutableState<List<VipPackageItem>>,
    private val vipName: MutableState<String>,
    private val isLoadingPackages: MutableState<Boolean>,
    private val configuration: Configuration,
    private val density: Density,
    private val svipMaxDownloads: MutableIntState,
    private val vipMaxDownloads: MutableIntState,
    private val selectedCoupon: UserCouponItem?,
    private val discountAmount: Double,
    private val userCoupons: MutableState<List<UserCouponItem>>,
) : (LazyListScope) -> Unit {
    /**
     * Adds exactly one item, with no key or content type, so the whole section scrolls as one
     * block.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item(
            content = MembershipLazyColumnItem(
                isDark,
                filteredPackages,
                lazyListState,
                onNavigateToCouponCenter,
                selectedPackageId,
                selectedUserCouponId,
                svipName,
                scope,
                selectedMemberType,
                packages,
                vipName,
                isLoadingPackages,
                configuration,
                density,
                svipMaxDownloads,
                vipMaxDownloads,
                selectedCoupon,
                discountAmount,
                userCoupons,
            ),
        )
    }
}

/**
 * The single item of the membership column: coupon entry (opens the coupon center), member type
 * switch, package row and the explanation with the type's daily download count.
 */
internal fun MembershipLazyColumnItem(
    isDark: Boolean,
    filteredPackages: List<VipPackageItem>,
    lazyListState: LazyListState,
    onNavigateToCouponCenter: (Int?, Int?) -> Unit,
    selectedPackageId: MutableState<Int?>,
    selectedUserCouponId: MutableState<Int?>,
    svipName: MutableState<String>,
    scope: CoroutineScope,
    selectedMemberType: MutableState<String>,
    packages: MutableState<List<VipPackageItem>>,
    vipName: MutableState<String>,
    isLoadingPackages: MutableState<Boolean>,
    configuration: Configuration,
    density: Density,
    svipMaxDownloads: MutableIntState,
    vipMaxDownloads: MutableIntState,
    selectedCoupon: UserCouponItem?,
    discountAmount: Double,
    userCoupons: MutableState<List<UserCouponItem>>,
): @Composable LazyItemScope.() -> Unit = {
    val textColor = if (isDark) Color.White else Color.Black
    Column(Modifier.fillMaxWidth()) {
        // Because clickable comes before padding, the padded area is also part of the touch
        // target.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = CouponCenterNavigation(onNavigateToCouponCenter, selectedPackageId, selectedUserCouponId))
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) takes the leftover width, which pushes the coupon summary to the row's
            // right end.
            Text("优惠券", color = textColor, fontSize = 15.sp, modifier = Modifier.weight(1f))
            // With a coupon selected, this shows its name and the discount to two decimals; for
            // example, discountAmount 5.0 gives "-¥5.00", using the default locale's format. With
            // no coupon, it shows the number of userCoupons.
            Text(
                if (selectedCoupon != null) "${selectedCoupon.name} -¥" + String.format("%.2f", discountAmount)
                else "${userCoupons.value.size}张可用",
                color = Color(0xFFFF693C),
                fontSize = 14.sp,
            )
        }
        // Holds two equal-width type buttons.
        Row(Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
            // Each triple holds the key compared with selectedMemberType, the display name and the
            // select action. The actions are rebuilt on every recomposition.
            listOf(
                Triple("high", svipName.value, SelectHighMemberAction(scope, selectedMemberType, packages, selectedPackageId, lazyListState)),
                Triple("low", vipName.value, SelectLowMemberAction(scope, selectedMemberType, packages, selectedPackageId, lazyListState)),
            ).forEach { (type, name, onSelect) ->
                val isSelected = selectedMemberType.value == type
                // The selected type is shown bold and pink; the other type uses the text color at
                // 70% alpha.
                TextButton(onClick = onSelect, modifier = Modifier.weight(1f)) {
                    Text(
                        name,
                        fontSize = 15.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                        color = if (isSelected) Color(0xFFFF4B8C) else textColor.copy(alpha = 0.7f),
                    )
                }
            }
        }
        when {
            // Loading wins: while isLoadingPackages is true, a spinner in a 140 dp box shows even
            // if filteredPackages has entries.
            isLoadingPackages.value -> Box(
                Modifier.padding(20.dp).fillMaxWidth().height(140.dp),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator(color = Color(0xFFFF9500)) }
            // The empty text only shows after loading ends. Otherwise the LazyRow shares
            // lazyListState with the select actions.
            filteredPackages.isEmpty() -> Text(
                "暂无套餐",
                fontSize = 14.sp,
                color = Color(0xFF999999),
                modifier = Modifier.padding(20.dp),
            )
            else -> LazyRow(
                state = lazyListState,
                contentPadding = PaddingValues(horizontal = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                content = MembershipPackageRowBuilder(filteredPackages, isDark, selectedPackageId, scope, configuration, density, lazyListState),
            )
        }
        // Any type other than "high" falls into the second branch, which shows vipName and
        // vipMaxDownloads.
        Text(
            if (selectedMemberType.value == "high")
                "开通${svipName.value}会员，全网畅看，每日可领${svipMaxDownloads.intValue}个资源，搜索不设限，会员期内资源都可免费提取，会员到期前剧集下载后可继续永久暂存存储。"
            else
                "开通${vipName.value}会员，每日可领${vipMaxDownloads.intValue}个资源，会员购买资源免费提取，资源临时暂存点，转走永久保存。",
            fontSize = 15.sp,
            lineHeight = 22.sp,
            color = if (isDark) Color(0xFFEBEBEB) else Color(0xFF4D4D4D),
            modifier = Modifier.padding(20.dp),
        )
    }
}
