/*
 * Builds the favorites tab's lazy-list content: favorites are shown as two-column rows of video
 * cards, followed by a load-more spinner while more pages remain. FavoriteTabContent reads its
 * MutableState holders each time it is invoked, so the caller owns and updates both the list and
 * the hasMore flag. Each card forwards taps to onVideoClick with that favorite's id, title and
 * cover, and CloudLoadingMore draws the footer.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.solleren.app.data.model.VideoFavorite
import com.solleren.app.ui.components.CloudVideoCard

/**
 * Implements the (LazyListScope) -> Unit function type, so an instance can be given wherever a
 * lazy-list content lambda is expected.
 */
private class FavoriteTabContent(
    private val favorites: MutableState<List<VideoFavorite>>,
    private val isDark: Boolean,
    private val onVideoClick: (videoId: Int, title: String, cover: String) -> Unit,
    private val vipName: String,
    private val svipName: String,
    private val hasMore: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    /**
     * The row count rounds half the list size up: 5 favorites give ceil(2.5) = 3 rows, the last
     * holding index 4 alone, and 0 favorites give no rows. Keys are null, so rows are keyed by
     * position. Only the last row loses its 12dp bottom padding, because firstIndex + 2 < size
     * fails there (size 5, row 2: 6 < 5 is false).
     */
    override fun invoke(listScope: LazyListScope) {
        // Favorites are laid out two per row
        listScope.items(
            count = kotlin.math.ceil(favorites.value.size / 2.0).toInt(),
            key = null,
            contentType = { _: Int -> null },
            itemContent = { rowIndex: Int ->
                val firstIndex = rowIndex * 2
                val secondIndex = firstIndex + 1

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = if (firstIndex + 2 < favorites.value.size) 12.dp else 0.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The first card of a row always exists, because rowIndex stays below the
                    // rounded-up count. Its time label uses favoriteAt and falls back to createdAt
                    // when that is null. Its click handler reads favorites.value again at tap
                    // time, not the values seen during composition.
                    CloudVideoCard(
                        videoId = favorites.value[firstIndex].id,
                        title = favorites.value[firstIndex].title,
                        coverUrl = favorites.value[firstIndex].cover,
                        timeText = formatTimeAgo(favorites.value[firstIndex].favoriteAt ?: favorites.value[firstIndex].createdAt),
                        isDark = isDark,
                        area = favorites.value[firstIndex].area,
                        isFree = favorites.value[firstIndex].isFree,
                        coinPrice = favorites.value[firstIndex].coinPrice,
                        onClick = {
                            onVideoClick(
                                favorites.value[firstIndex].id,
                                favorites.value[firstIndex].title,
                                favorites.value[firstIndex].cover
                            )
                        },
                        modifier = Modifier.weight(1f),
                        vipName = vipName,
                        svipName = svipName
                    )

                    // secondIndex passes the end of the list only on the last row of an odd-sized
                    // list.
                    if (secondIndex < favorites.value.size) {
                        CloudVideoCard(
                            videoId = favorites.value[secondIndex].id,
                            title = favorites.value[secondIndex].title,
                            coverUrl = favorites.value[secondIndex].cover,
                            timeText = formatTimeAgo(favorites.value[secondIndex].favoriteAt ?: favorites.value[secondIndex].createdAt),
                            isDark = isDark,
                            area = favorites.value[secondIndex].area,
                            isFree = favorites.value[secondIndex].isFree,
                            coinPrice = favorites.value[secondIndex].coinPrice,
                            onClick = {
                                onVideoClick(
                                    favorites.value[secondIndex].id,
                                    favorites.value[secondIndex].title,
                                    favorites.value[secondIndex].cover
                                )
                            },
                            modifier = Modifier.weight(1f),
                            vipName = vipName,
                            svipName = svipName
                        )
                    } else {
                        // The spacer fills the empty half, so a lone card keeps the same width as
                        // the cards in full rows.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
        )

        // The footer is left out for an empty list even when hasMore is true, so an empty tab
        // shows no spinner.
        if (hasMore.value && favorites.value.isNotEmpty()) {
            listScope.item(
                key = null,
                contentType = null,
                content = {
                    CloudLoadingMore()
                }
            )
        }
    }
}

/** Load-more footer: a centred spinner, as the history tab's footer. */
@Composable
internal fun CloudLoadingMore() {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}
