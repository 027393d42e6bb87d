/*
 * Draws the search bar as one row: a back arrow, then a rounded input box holding a single-line
 * text field and a "搜索" (search) label. The field shows searchText and updates it through
 * SearchTextChange. Pressing the keyboard's search key runs a SearchAction, and tapping the label
 * runs a SearchClick. Both get the same thirteen state holders and values in the same order, so
 * they share one set of search and paging state. All colours switch on isDark.
 */
package com.solleren.app.ui.screens

import android.content.Context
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBackIosNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.model.Video
import kotlinx.coroutines.CoroutineScope

/** 搜索栏内容 */
internal class SearchBarContent(
    private val onBack: () -> Unit,
    private val isDark: Boolean,
    private val searchText: MutableState<String>,
    private val scope: CoroutineScope,
    private val isSearching: MutableState<Boolean>,
    private val hasSearched: MutableState<Boolean>,
    private val searchResults: MutableState<List<Video>>,
    private val currentPage: MutableState<Int>,
    private val hasMore: MutableState<Boolean>,
    private val currentKeyword: MutableState<String>,
    private val isVip: Boolean,
    private val token: String,
    private val context: Context,
    private val area: String,
    private val searchHistory: MutableState<List<String>>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Children are laid out left to right and centred vertically, inside 12dp side padding and
        // 10dp top and bottom padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Passing indication = null removes the ripple on tap. The remember block keeps a
            // single interaction source across recompositions. In light mode the tint is black at
            // 87% alpha instead of pure black.
            Icon(
                Icons.Default.ArrowBackIosNew, "返回",
                modifier = Modifier.size(22.dp).clickable(
                    interactionSource = remember { MutableInteractionSource() }, indication = null
                ) { onBack() },
                tint = if (isDark) Color.White else Color.Black.copy(alpha = 0.87f)
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) makes the box take all the width left after the icon and spacer. The
            // background and the border use the same 8dp shape, so the border follows the rounded
            // corners. Vertical padding is 0, so the full 40dp height is available to the content.
            Box(
                modifier = Modifier.weight(1f).height(40.dp)
                    .background(if (isDark) Color(0xFF2A2A2A) else Color.White, RoundedCornerShape(8.dp))
                    .border(1.dp, if (isDark) Color(0xFF404040) else Color(0xFFE0E0E0), RoundedCornerShape(8.dp))
                    .padding(horizontal = 12.dp, vertical = 0.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // The inner row places the text field and the label side by side. The field's
                // weight pushes the label to the right edge.
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // ImeAction.Search shows a search key on the keyboard, and pressing that key
                    // calls onSearch. With singleLine, the Enter key inserts no line breaks. The
                    // box drawn around the input comes from SearchDecoration, which also gets
                    // searchText.
                    BasicTextField(
                        value = searchText.value,
                        onValueChange = SearchTextChange(searchText),
                        modifier = Modifier.weight(1f),
                        textStyle = TextStyle(
                            color = if (isDark) Color.White else Color.Black,
                            fontSize = 15.sp
                        ),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = SearchAction(
                            searchText, scope, isSearching, hasSearched, searchResults,
                            currentPage, hasMore, currentKeyword, isVip, token,
                            context, area, searchHistory)),
                        singleLine = true,
                        decorationBox = SearchDecoration(isDark, searchText)
                    )
                    // The label has its own remembered interaction source and no ripple. Tapping
                    // it runs SearchClick with the same arguments that SearchAction gets from the
                    // keyboard.
                    Text(
                        text = "搜索",
                        modifier = Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() }, indication = null,
                            onClick = SearchClick(
                                searchText, scope, isSearching, hasSearched, searchResults,
                                currentPage, hasMore, currentKeyword, isVip, token,
                                context, area, searchHistory)
                        ),
                        style = TextStyle(
                            color = (if (isDark) Color.White else Color.Black).copy(alpha = 0.87f),
                            fontSize = 14.sp
                        )
                    )
                }
            }
        }
    }
}
