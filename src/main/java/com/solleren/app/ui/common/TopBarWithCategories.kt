/*
 * Builds a dark header with a rounded search field above a horizontally scrolling row of category
 * chips. The caller hoists all of its state: the text, the selected id and the callbacks. Edits
 * leave through onSearchTextChange. A search starts from the keyboard's search action or the
 * search icon, and both handlers get the keyboard controller. The chip row keeps three pieces of
 * remembered layout state: per-chip positions keyed by Int, the container's width and its left
 * edge. These states go to the onGloballyPositioned listeners and to the chip click handlers,
 * along with the scroll state and a coroutine scope.
 */
package com.solleren.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.Category

/**
 * 顶部栏：搜索框 + 横向分类标签。分类 id 0 是「全部」，点中的标签滚动到中间。
 */
@Composable
fun TopBarWithCategories(
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    onSearchClick: () -> Unit,
    categories: List<Category>,
    selectedCategoryId: Int,
    onCategoryClick: (Int) -> Unit,
    showAllOption: Boolean = true
) {
    // This is null when no software keyboard controller is available, and it is passed on as is to
    // the tap detector and the search handlers.
    val keyboardController = LocalSoftwareKeyboardController.current
    // The scope is tied to this composition, so the chip click handlers launch work that is
    // cancelled when the bar leaves the composition.
    val scope = rememberCoroutineScope()
    // The row's horizontalScroll and every chip click handler share this state, so they act on the
    // same scroll offset.
    val categoriesScrollState = rememberScrollState()
    // The map is remembered without keys, so its Int-to-Float entries persist across
    // recompositions.
    val itemCenterInRoot = remember { mutableStateMapOf<Int, Float>() }
    // In the row, onGloballyPositioned comes before horizontalScroll, so its listener gets the
    // visible viewport's coordinates, not those of the full scrolled content. Until the first
    // layout, width and left stay 0 and 0f.
    val scrollContainerWidthPx = remember { mutableStateOf(0) }
    val scrollContainerLeftPx = remember { mutableStateOf(0f) }

    // pointerInput sits before padding, so taps anywhere in the bar, padding included, reach
    // detectSearchBarTaps. Its Unit key starts the detector once for the bar's lifetime.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xFF0A0A0A))
            .pointerInput(Unit) { detectSearchBarTaps(keyboardController) }
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // 搜索框
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(Color(0xFF1F2937))
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the field all the width left after the icons, so the field narrows
            // when the clear icon appears.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                // The field shows searchText and reports edits only through onSearchTextChange, so
                // it changes only when the caller passes the new value back in. ImeAction.Search
                // puts a search key on the keyboard, and its action goes to
                // SearchKeyboardActionHandler.
                BasicTextField(
                    value = searchText,
                    onValueChange = onSearchTextChange,
                    singleLine = true,
                    textStyle = TextStyle(color = Color.White, fontSize = 13.sp),
                    cursorBrush = SolidColor(Color(0xFFEC4899)),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = SearchKeyboardActionHandler(keyboardController, onSearchClick)),
                    modifier = Modifier.fillMaxWidth(),
                    decorationBox = { innerTextField ->
                        TopBarWithCategoriesSearchDecoration(searchText, innerTextField)
                    }
                )
            }
            // The clear icon exists only while there is text. Typing "a" adds it and emptying the
            // field removes it, which shifts the field width.
            if (searchText.isNotEmpty()) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "清除",
                    tint = Color(0xFF9CA3AF),
                    modifier = Modifier
                        .size(18.dp)
                        .clickable(onClick = ClearSearchTextAndClick(onSearchTextChange, onSearchClick))
                )
            }
            // The search icon is always shown, and its 8dp start padding separates it from the
            // clear icon or the field.
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = "搜索",
                tint = Color(0xFFEC4899),
                modifier = Modifier
                    .padding(start = 8.dp)
                    .size(20.dp)
                    .clickable(onClick = SearchClickWithKeyboardHide(keyboardController, onSearchClick))
            )
        }
        // 分类标签
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .onGloballyPositioned(ScrollContainerMeasureListener(scrollContainerLeftPx, scrollContainerWidthPx))
                .horizontalScroll(categoriesScrollState),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // When showAllOption is false and selectedCategoryId is 0, no chip is highlighted
            // unless some category has id 0.
            if (showAllOption) {
                // The 全部 chip counts as selected for id 0. It has its own position listener and
                // click handler, which get the same shared layout state as the category chips.
                CategoryChip(
                    title = "全部",
                    selected = selectedCategoryId == 0,
                    modifier = Modifier.onGloballyPositioned(FirstCategoryCoordinates(itemCenterInRoot)),
                    onClick = FirstCategoryClick(
                        onCategoryClick, scope, itemCenterInRoot, categoriesScrollState,
                        scrollContainerWidthPx, scrollContainerLeftPx
                    )
                )
            }
            // A chip is selected when its id equals selectedCategoryId. If ids repeat, every
            // matching chip is highlighted.
            categories.forEach { category ->
                CategoryChip(
                    title = category.title,
                    selected = selectedCategoryId == category.id,
                    modifier = Modifier.onGloballyPositioned(CategoryCoordinates(itemCenterInRoot, category)),
                    onClick = CategoryClick(
                        category, onCategoryClick, scope, itemCenterInRoot, categoriesScrollState,
                        scrollContainerWidthPx, scrollContainerLeftPx
                    )
                )
            }
        }
    }
}

/**
 * The caller's modifier comes first, so its position listener sees the chip's full bounds. clip
 * comes before background and clickable, so the fill and the ripple are both rounded. padding
 * comes last, so the padded area is tappable too.
 */
@Composable
private fun CategoryChip(
    title: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) Color(0xFFEC4899) else Color(0xFF1F2937))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 5.dp)
    ) {
        // Selection changes color and weight together, and SemiBold text can widen the chip, which
        // moves the chips after it.
        Text(
            text = title,
            color = if (selected) Color.White else Color(0xFF9CA3AF),
            fontSize = 13.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}
