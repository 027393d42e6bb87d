/*
 * Builds the contents of a lazy list that shows play records as a two-column grid of video cards,
 * with a loading spinner at the end while more records may follow. The class is a function over
 * LazyListScope, so an instance can be passed wherever a lazy column's content lambda is expected.
 * Each time it is invoked, it reads the shared record list and the has-more flag from their
 * MutableState holders. Tapping a card passes that record's id, title and cover to onVideoClick.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.solleren.app.data.model.PlayRecord
import com.solleren.app.ui.components.CloudVideoCard

internal class HistoryTabLazyContent(
    private val itemsState: MutableState<List<PlayRecord>>,
    private val isDark: Boolean,
    private val onVideoClick: (Int, String, String) -> Unit,
    private val vipName: String,
    private val svipName: String,
    private val hasMoreState: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        // Records are laid out two per row
        val rowCount = (itemsState.value.size + 1) / 2
        // Example: 5 records give (5+1)/2 = 3 rows, and 0 records give no rows. A row gets 12.dp
        // of bottom padding only when another row follows it. For 5 records, row 1 (leftIndex 2)
        // is padded because 4 < 5, but row 2 (leftIndex 4) is not, because 6 < 5 is false.
        lazyColumn.items(
            count = rowCount,
            itemContent = { index ->
                val leftIndex = index * 2
                Row(
                    modifier = Modifier.fillMaxWidth().padding(bottom = if (leftIndex + 2 < itemsState.value.size) 12.dp else 0.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The left cell always exists, since rowCount keeps leftIndex below the list
                    // size. Its weight of 1f splits the row width evenly with the right cell.
                    CloudVideoCard(
                        videoId = itemsState.value[leftIndex].videoId,
                        title = itemsState.value[leftIndex].title,
                        coverUrl = itemsState.value[leftIndex].cover,
                        timeText = itemsState.value[leftIndex].playTime,
                        isDark = isDark,
                        area = itemsState.value[leftIndex].area,
                        isFree = itemsState.value[leftIndex].isFree,
                        coinPrice = itemsState.value[leftIndex].coinPrice,
                        onClick = {
                            onVideoClick(
                                itemsState.value[leftIndex].videoId,
                                itemsState.value[leftIndex].title,
                                itemsState.value[leftIndex].cover
                            )
                        },
                        modifier = Modifier.weight(1f),
                        vipName = vipName,
                        svipName = svipName
                    )
                    val rightIndex = leftIndex + 1
                    // The right cell exists only when the record count is odd for every row but
                    // the last; with an odd count, the last row has no right record.
                    if (rightIndex < itemsState.value.size) {
                        CloudVideoCard(
                            videoId = itemsState.value[rightIndex].videoId,
                            title = itemsState.value[rightIndex].title,
                            coverUrl = itemsState.value[rightIndex].cover,
                            timeText = itemsState.value[rightIndex].playTime,
                            isDark = isDark,
                            area = itemsState.value[rightIndex].area,
                            isFree = itemsState.value[rightIndex].isFree,
                            coinPrice = itemsState.value[rightIndex].coinPrice,
                            onClick = {
                                onVideoClick(
                                    itemsState.value[leftIndex + 1].videoId,
                                    itemsState.value[leftIndex + 1].title,
                                    itemsState.value[leftIndex + 1].cover
                                )
                            },
                            modifier = Modifier.weight(1f),
                            vipName = vipName,
                            svipName = svipName
                        )
                    } else {
                        // An empty spacer with the same weight keeps a lone left card at half
                        // width instead of stretching it across the row.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
            }
        )
        // The spinner is a separate item after all rows. It is added only when more records are
        // flagged and at least one record is already shown, so an empty list shows no spinner.
        if (hasMoreState.value && itemsState.value.isNotEmpty()) {
            lazyColumn.item {
                // The box fills the row width so the indicator sits centred beneath the grid.
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator()
                }
            }
        }
    }
}
