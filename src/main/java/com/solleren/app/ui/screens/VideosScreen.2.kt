package com.solleren.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.model.Category
import kotlinx.coroutines.delay

@Composable
private fun CategoryList(
    categories: List<Category>,
    selectedCategoryId: Int,
    isLoading: Boolean,
    isDark: Boolean,
    onCategoryClick: (Int) -> Unit
) {
    val lazyListState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // Debounce state: limit scroll frequency
    var lastScrollTime by remember { mutableLongStateOf(0L) }
    val scrollDebounceMs = 300L

    // Scroll to selected category when it changes (debounced to avoid lag)
    LaunchedEffect(selectedCategoryId, categories) {
        // With no categories and nothing loading, only the "全部" entry exists, so there is nothing
        // to scroll to.
        if (categories.isEmpty() && !isLoading) return@LaunchedEffect

        val now = System.currentTimeMillis()
        // A key change arriving within 300 ms of the last accepted scroll is dropped, not deferred
        // until later.
        if (now - lastScrollTime < scrollDebounceMs) return@LaunchedEffect
        lastScrollTime = now

        // Small delay to allow UI to settle
        delay(16)

        // Category id 0 always means the "全部" entry, matching onCategoryClick(0) below.
        val targetIndex = if (selectedCategoryId == 0) {
            0 // "全部" is at index 0
        } else {
            // +1 for "全部" button offset; an unknown id falls back to index 0
            categories.indexOfFirst { it.id == selectedCategoryId } + 1
        }

        if (targetIndex >= 0) {
            // Scroll failures are swallowed, so the row stays usable without scrolling.
            try {
                val visibleInfo = lazyListState.layoutInfo
                // Before the first layout there are no visible items and the viewport width is not
                // yet known, so no scroll is attempted.
                if (visibleInfo.visibleItemsInfo.isNotEmpty()) {
                    val viewportCenter = visibleInfo.viewportSize.width / 2
                    // Estimate item half-width (average ~80dp + 8dp spacing)
                    val estimatedItemHalfWidth = 40
                    // scrollOffset is in pixels and negative, so the target item starts partway
                    // into the viewport. Example: a 1080 px viewport gives a center of 540 and an
                    // offset of 40 - 540 = -500, so the item starts 500 px in and a point 40 px
                    // into it sits at the center.
                    val scrollOffset = estimatedItemHalfWidth - viewportCenter

                    lazyListState.animateScrollToItem(
                        index = targetIndex,
                        scrollOffset = scrollOffset
                    )
                }
            } catch (_: Exception) {
                // Ignore scroll errors
            }
        }
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = if (isDark) Color.Black else Color.White
    ) {
        LazyRow(
                state = lazyListState,
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 12.dp),
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        if (isLoading) {
            // Skeleton loading for category chips
            items(4, key = { "skeleton_cat_$it" }) {
                SkeletonLoadingBox(
                    modifier = Modifier
                        .width(80.dp)
                        .height(32.dp),
                    isDarkMode = isDark
                )
            }
        } else {
            item(key = "all_categories") {
                CategoryButton(
                    title = LocalContext.current.getString(com.solleren.app.R.string.category_all),
                    isSelected = selectedCategoryId == 0,
                    isDark = isDark,
                    onClick = { onCategoryClick(0) }
                )
            }
            // Category ids are used as lazy keys, so they must be unique and must never be 0. The
            // string keys of the other entries cannot collide with them.
            items(categories, key = { it.id }) { category ->
                CategoryButton(
                    title = category.name,
                    isSelected = selectedCategoryId == category.id,
                    isDark = isDark,
                    onClick = { onCategoryClick(category.id) }
                )
            }
        }
        }
    }
}

@Composable
private fun CategoryButton(
    title: String,
    isSelected: Boolean,
    isDark: Boolean,
    onClick: () -> Unit
) {
    // Passing a null indication turns off the ripple, so the background colour is the only
    // selection feedback.
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(
                if (isSelected) Color(if (isDark) 0xFF2A2A2A else 0xFFFCE4EC)
                else Color(if (isDark) 0xFF1A1A1A else 0xFFF5F5F5)
            )
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onClick() }
            )
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Text(
            text = title,
            style = TextStyle(
                fontSize = 13.sp,
                color = if (isSelected) {
                    if (isDark) Color.White else Color(0xFFFF4B8C)
                } else {
                    if (isDark) Color.White.copy(alpha = 0.6f) else Color.Black.copy(alpha = 0.45f)
                },
                fontWeight = FontWeight.Normal
            )
        )
    }

}
