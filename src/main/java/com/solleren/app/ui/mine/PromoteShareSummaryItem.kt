/*
 * Shows a grey summary line of promotion totals: the referred count, the commission passed through
 * formatAmount, and the referral rate with a percent sign appended.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

import com.solleren.app.data.PromoteShareInfoResponse

@Composable
internal fun LazyItemScope.PromoteShareSummaryItem(data: PromoteShareInfoResponse) {
    // referralRate is printed as it stands, so a value of 15 shows as 15%.
    Text(
        text = "累计推广：${data.totalReferredCount} 人 ｜ 累计佣金：${formatAmount(data.totalCommission)} 元 ｜ 分成比例：${data.referralRate}%",
        color = Color(0xFF9CA3AF),
        fontSize = 13.sp,
        lineHeight = 18.sp,
    )
}
