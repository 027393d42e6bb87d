/*
 * Draws a pagination row with a Previous button, the current page (plus the total when it is
 * known), a digits-only jump field with a GO button, and a Next button. Every navigation goes
 * through onPageChange, and the display only moves when the caller passes a new currentPage back
 * in. The only local state is the jump text, which is cleared whenever currentPage changes. All
 * three buttons are disabled while isLoading is true.
 */
package com.solleren.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.ui.theme.LocalIsDarkTheme
import kotlin.math.ceil
import kotlin.text.toIntOrNull

/**
 * Accent colour shared by the current page number and the GO button background.
 */
private val Pink = Color(0xFFFF4B8C)

@Composable
fun PaginationBar(
    currentPage: Int,
    hasMore: Boolean,
    isLoading: Boolean,
    total: Int = 0,
    pageSize: Int = 10,
    onPageChange: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Raw text from the jump field. It is kept as a String so the field can be empty, and it is
    // parsed only when GO is tapped.
    var jumpPage by remember { mutableStateOf("") }
    val isDark = LocalIsDarkTheme.current

    // Example: total 25 and pageSize 10 give ceil(2.5) = 3 pages. If no total is given but hasMore
    // is false, the current page must be the last one. Otherwise 0 means the count is unknown.
    val totalPages = when {
        total > 0 && pageSize > 0 -> ceil(total.toDouble() / pageSize).toInt()
        !hasMore -> currentPage
        else -> 0
    }

    // Keyed on currentPage, so the jump text is cleared after any page change, whether it came
    // from Previous, Next or GO.
    LaunchedEffect(currentPage) { jumpPage = "" }

    // Adaptive colors based on theme
    val txt = if (isDark) Color.White else Color.Black
    val txtDim = txt.copy(alpha = 0.5f)
    val rowBorder = if (isDark) Color.White.copy(alpha = 0.12f) else Color(0xFFE0E0E0)
    val rowBg = if (isDark) Color(0xFF2A2A2A) else Color.White

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ── 上一页 ──
        val canPrev = currentPage > 1 && !isLoading
        // The interaction source is remembered so it survives recomposition. Passing a null
        // indication turns off the ripple on these buttons.
        val prevSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .height(40.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(rowBg)
                .border(1.dp, rowBorder, RoundedCornerShape(8.dp))
                .clickable(
                    indication = null,
                    interactionSource = prevSource,
                    enabled = canPrev,
                    onClick = { onPageChange(currentPage - 1) }
                )
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            // The label's alpha drops from 0.8 to 0.25 when the button is disabled, since the
            // button itself does not change colour.
            Text(
                "上一页",
                style = TextStyle(
                    color = txt.copy(alpha = if (canPrev) 0.8f else 0.25f),
                    fontSize = 14.sp, fontWeight = FontWeight.SemiBold
                )
            )
        }

        // ── 页码居中 ──
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // With an unknown page count, only the current number is shown and the " / total" part
            // is left out.
            if (totalPages > 0) {
                Text(
                    "$currentPage",
                    style = TextStyle(color = Pink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                )
                Text(
                    " / $totalPages",
                    style = TextStyle(color = txtDim, fontSize = 15.sp)
                )
            } else {
                Text(
                    "$currentPage",
                    style = TextStyle(color = Pink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                )
            }

            // ── 跳转 + GO ──
            Spacer(Modifier.width(10.dp))
            Box(
                modifier = Modifier
                    .width(48.dp)
                    .height(36.dp)
                    .background(rowBg, RoundedCornerShape(6.dp))
                    .border(1.dp, rowBorder, RoundedCornerShape(6.dp)),
                contentAlignment = Alignment.Center
            ) {
                val jumpTs = TextStyle(color = txt, fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                val numberOpts = KeyboardOptions(keyboardType = KeyboardType.Number)
                androidx.compose.foundation.text.BasicTextField(
                    value = jumpPage,
                    onValueChange = { v -> if (v.length <= 4 && v.all { it.isDigit() }) jumpPage = v },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp),
                    textStyle = jumpTs,
                    keyboardOptions = numberOpts,
                    singleLine = true,
                )
            }
            Spacer(Modifier.width(6.dp))
            Box(
                modifier = Modifier
                    .height(36.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(if (isLoading) Color.Gray.copy(alpha = 0.3f) else Pink)
                    .clickable(
                        enabled = !isLoading,
                        indication = null,
                        interactionSource = remember { MutableInteractionSource() }
                    ) {
                        // Empty text parses to null and does nothing. Example: with totalPages 3,
                        // entering 5 is ignored and stays in the field, while entering 2 calls
                        // onPageChange(2). With totalPages 0, any value from 1 up is accepted.
                        jumpPage.toIntOrNull()?.let { p ->
                            if (p >= 1 && (totalPages <= 0 || p <= totalPages)) {
                                // The text is cleared right away here, and the currentPage effect
                                // clears it again once the caller updates the page.
                                onPageChange(p); jumpPage = ""
                            }
                        }
                    }
                    .padding(horizontal = 14.dp),
                contentAlignment = Alignment.Center
            ) {
                Text("GO", style = TextStyle(color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold))
            }
        }

        // ── 下一页 ──
        val canNext = hasMore && !isLoading
        // Next is gated only by hasMore and isLoading, not by totalPages, so the caller's hasMore
        // decides whether a further page exists.
        Box(
            modifier = Modifier
                .height(40.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(rowBg)
                .border(1.dp, rowBorder, RoundedCornerShape(8.dp))
                .clickable(indication = null, interactionSource = remember { MutableInteractionSource() }, enabled = canNext) {
                    // This only asks the caller for the next page; the number shown changes once
                    // currentPage is updated.
                    onPageChange(currentPage + 1)
                }
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text("下一页",
                style = TextStyle(color = txt.copy(alpha = if (canNext) 0.8f else 0.25f), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            )
        }
    }
}
