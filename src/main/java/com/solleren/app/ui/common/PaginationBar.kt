/*
 * Renders a one-row pager: a previous button, the current page number, a next button, and a
 * numeric jump box with a GO button, each reporting the chosen page through onPageChange. The
 * caller owns page, hasMore and loading. The only local state is the jump text, which is cleared
 * whenever page changes. While loading is true, every button stops responding to clicks.
 */
package com.solleren.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max

@Composable
fun PaginationBar(
    page: Int,
    hasMore: Boolean,
    loading: Boolean,
    onPageChange: (Int) -> Unit
) {
    // Kept as a String rather than an Int so that an empty box can exist; remember keeps it across
    // recompositions until the effect below or a successful jump resets it.
    var jumpPageText by remember { mutableStateOf("") }
    // Clear the jump input whenever the page changes
    LaunchedEffect(page) {
        jumpPageText = ""
    }

    // Page 1 or lower disables the previous button, so it never emits a page below 1; for example,
    // page=1 gives prevDisabled=true.
    val prevDisabled = page <= 1 || loading
    // No total page count is known here, so the caller's hasMore flag is the only thing that
    // decides whether a next page exists.
    val nextDisabled = !hasMore || loading

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .height(36.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(if (prevDisabled) Color(0xFF1F2937) else Color(0xFF374151))
                .clickable(enabled = !prevDisabled) { onPageChange(max(1, page - 1)) }
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "上一页",
                color = if (prevDisabled) Color(0xFF4B5563) else Color(0xFFE5E7EB),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Shows the caller's page value as-is; this number cannot be edited directly, only through
        // the jump box.
        Text(
            text = page.toString(),
            modifier = Modifier.padding(horizontal = 20.dp),
            color = Color(0xFFF472B6),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )

        Box(
            modifier = Modifier
                .height(36.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(if (nextDisabled) Color(0xFF1F2937) else Color(0xFF374151))
                .clickable(enabled = !nextDisabled) { onPageChange(page + 1) }
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "下一页",
                color = if (nextDisabled) Color(0xFF4B5563) else Color(0xFFE5E7EB),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // A fixed 12dp gap separating the prev/next controls from the jump controls.
        Box(modifier = Modifier.width(12.dp))

        Box(
            modifier = Modifier
                .width(52.dp)
                .height(36.dp)
                .background(Color(0xFF1F2937), RoundedCornerShape(8.dp))
                .border(1.dp, Color(0xFF374151), RoundedCornerShape(8.dp))
                .padding(horizontal = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            BasicTextField(
                value = jumpPageText,
                onValueChange = { jumpPageText = it.filter(Char::isDigit).take(4) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                textStyle = TextStyle(
                    color = Color(0xFFE5E7EB),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                ),
                decorationBox = { inner ->
                    if (jumpPageText.isBlank()) {
                        // The placeholder is drawn only while the box is empty, and inner() is
                        // still called afterwards so the cursor and typed text appear.
                        Text(
                            text = "页",
                            color = Color(0xFF6B7280),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                    inner()
                }
            )
        }

        Box(
            modifier = Modifier
                .padding(start = 6.dp)
                .height(36.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(if (loading) Color(0xFF1F2937) else Color(0x40F472B6))
                .clickable(enabled = !loading) {
                    // The filter already strips non-digits, so an empty box yields null here and
                    // the click does nothing.
                    val target = jumpPageText.trim().toIntOrNull()
                    // Zero is rejected (for example "0" parses to 0 and fails the check), but the
                    // target is not compared with hasMore, so any page from 1 upward is passed on.
                    if (target != null && target >= 1) {
                        onPageChange(target)
                        // The text is cleared here as well because the page-keyed effect would not
                        // restart if the target equals the current page.
                        jumpPageText = ""
                    }
                }
                .padding(horizontal = 10.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "GO",
                color = if (loading) Color(0xFF6B7280) else Color(0xFFF472B6),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
