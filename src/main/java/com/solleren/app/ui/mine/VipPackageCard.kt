/*
 * Draws one selectable VIP package tile. planCardFrame gives the frame its selected look and its
 * click, and three centred text lines show the group name, the day count and the price.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.solleren.app.data.VipPackageItem

/** VIP 套餐卡片：会员组名、天数、价格 */
@Composable
internal fun VipPackageCard(
    item: VipPackageItem,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.planCardFrame(isSelected, onClick),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // maxLines = 1 keeps a long group name from making the tile taller than its neighbours.
        Text(item.groupName, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        Text("${item.days}天", color = Color(0xFF9CA3AF), fontSize = 12.sp)
        // The number goes through formatAmount before the ¥ sign is added, so the decimal style is
        // whatever that helper produces.
        Text("¥${formatAmount(item.price)}", color = MineColors.Primary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
