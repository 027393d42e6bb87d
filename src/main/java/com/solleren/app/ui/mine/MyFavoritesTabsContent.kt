/*
 * Draws one Tab per title and marks the one whose index equals selectedTab.value as selected.
 * Clicking a tab writes its index into that shared state, which the owner of selectedTab reads.
 */
package com.solleren.app.ui.mine

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

internal class MyFavoritesTabsContent(
    private val tabs: List<String>,
    private val selectedTab: MutableState<Int>
) {
    @Composable
    operator fun invoke() {
        tabs.forEachIndexed { index, title ->
            val isSelected = selectedTab.value == index
            // Keyed on the state and the index, so the same click lambda is reused on
            // recomposition and not built again each time.
            val selectTab = remember(selectedTab, index) { { selectedTab.value = index } }

            Tab(
                selected = isSelected,
                onClick = selectTab,
                text = { Text(title) },
                selectedContentColor = MineColors.Primary,
                unselectedContentColor = Color.Gray
            )
        }
    }
}
