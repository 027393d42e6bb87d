/*
 * Adds a footer to a lazy coupon list: a gap, then a full-width rounded button. The button reports
 * a null coupon id, which means no coupon is used, as its label says.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun LazyItemScope.CouponFooterItem(onCouponSelected: (Int?) -> Unit) {
    // Separates the button from whatever comes before this item in the list.
    Spacer(Modifier.height(16.dp))
    // Passing null instead of an id lets the callback that receives coupon ids also signal that no
    // coupon is used.
    Button(
        onClick = { onCouponSelected(null) },
        modifier = Modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(18.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF4B8C))
    ) { Text("不使用优惠券", fontSize = 16.sp, fontWeight = FontWeight.Medium, color = Color(0xFF999999)) }
}
