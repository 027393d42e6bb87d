/*
 * Acts as a LazyListScope content lambda that turns the post list held in shared state into
 * full-width rounded cards, handing each card's body to MyCommunityPostCardContent.
 */
package com.solleren.app.ui.mine

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solleren.app.data.MyCommunityPostItem

// Fills the lazy list with one card per community post of the user.
private class MyCommunityPostsListContent(
    private val itemsState: MutableState<List<MyCommunityPostItem>>,
    private val context: Context,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The list is read once, so every item lambda indexes into this same snapshot.
        val posts = itemsState.value
        // A null key keys items by position, so three posts give indices 0 to 2 and item state
        // follows the index, not the post.
        scope.items(
            posts.size,
            null,
            { null },
        ) { idx ->
            val row = posts[idx]
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(containerColor = MineColors.Surface),
                content = { MyCommunityPostCardContent(row, context) },
            )
        }
    }
}
