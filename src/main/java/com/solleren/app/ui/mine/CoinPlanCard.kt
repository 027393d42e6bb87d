/*
 * Draws the coin recharge amount choices. CoinRechargeAmountGrid lays the plans out in rows of
 * three and reads and writes the selected amount in the shared state, CoinPlanCard renders one
 * plan, and planCardFrame supplies the card frame and click handling.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solleren.app.data.CoinPlanItem

/** 金币套餐卡片：金额和赠送金币 */
@Composable
internal fun CoinPlanCard(
    plan: CoinPlanItem,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.planCardFrame(selected, onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("¥${formatAmount(plan.amount)}", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // Bonus text appears only for a positive bonus; toInt drops any fraction.
        if (plan.bonus > 0) {
            Text("送${plan.bonus.toInt()}金币", color = Color(0xFFFBBF24), fontSize = 12.sp)
        }
    }
}

/** 金额网格：每行三个套餐金额，点击选中 */
@Composable
internal fun CoinRechargeAmountGrid(
    plans: MutableState<List<CoinPlanItem>>,
    selectedAmount: MutableState<Double?>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // chunked(3) turns seven plans into rows of 3, 3 and 1. Because every card has weight(1f),
        // the single card in the last row stretches across the whole row.
        plans.value.chunked(3).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { plan ->
                    CoinPlanCard(
                        plan = plan,
                        selected = plan.amount == selectedAmount.value,
                        onClick = { selectedAmount.value = plan.amount },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

/** Frame of a selectable plan card (coin plans, VIP packages): pink border and tint once selected. */
internal fun Modifier.planCardFrame(selected: Boolean, onClick: () -> Unit): Modifier = this
    .border(1.dp, if (selected) Color(0xE6F163AC) else Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
    .background(if (selected) Color(0x1AF163AC) else Color(0xFF111827), RoundedCornerShape(12.dp))
    .clickable(onClick = onClick)
    .padding(vertical = 12.dp, horizontal = 6.dp)
