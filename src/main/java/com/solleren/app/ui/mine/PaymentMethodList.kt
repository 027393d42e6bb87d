/*
 * Draws payment methods as bordered rows under a "支付方式" header and marks the method whose code
 * matches the current pay type with a highlighted border and a ✓. Two entry points share
 * PaymentMethodRow. One takes a plain list and reports picks through a callback. The other reads
 * and writes MutableState holders. Each builds its click handler with PaymentMethodSelectAction.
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

import com.solleren.app.data.PaymentMethod

/** 支付方式列表：点击一项把它的 code 交给 onSelectPayType */
@Composable
internal fun PaymentMethodList(
    methods: List<PaymentMethod>,
    selectedPayType: String,
    onSelectPayType: (String) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("支付方式", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // Selection is matched by code equality. An empty list shows only the header, and methods
        // that share a code all show as selected.
        methods.forEach { method ->
            PaymentMethodRow(method, method.code == selectedPayType, PaymentMethodSelectAction(onSelectPayType, method))
        }
    }
}

/** 金币充值页的支付方式选择：点击一项写入 payType */
@Composable
internal fun PaymentMethodPicker(
    paymentMethods: MutableState<List<PaymentMethod>>,
    payType: MutableState<String>
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("支付方式", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        paymentMethods.value.forEach { method ->
            PaymentMethodRow(method, method.code == payType.value, PaymentMethodSelectAction(method, payType))
        }
    }
}

@Composable
private fun PaymentMethodRow(method: PaymentMethod, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, if (selected) Color(0xE6F163AC) else Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
            .background(Color(0xFF111827), RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(method.name, color = Color.White, fontSize = 14.sp)
        // An unselected row still holds an empty Text, so the row's layout stays the same and only
        // the ✓ appears or disappears.
        Text(if (selected) "✓" else "", color = MineColors.Primary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
