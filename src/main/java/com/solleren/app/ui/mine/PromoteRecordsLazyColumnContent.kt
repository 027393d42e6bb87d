/*
 * Renders a scrolling list of promotion records, one full-width card with 10dp corners on the
 * shared surface color per entry, with each card's inner layout delegated to PromoteRecordContent.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.solleren.app.data.PromoteRecordItem

@Composable
internal fun PromoteRecordsLazyColumnContent(records: MutableState<List<PromoteRecordItem>>) {
    LazyColumn {
        // Reads records.value during composition, so assigning a new list to the state recomposes
        // the list; an empty list shows no cards and no placeholder.
        items(
            items = records.value,
        ) { item ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors =
                    CardDefaults.cardColors(
                        containerColor = MineColors.Surface,
                    ),
            ) {
                PromoteRecordContent(item)
            }
        }
    }
}
