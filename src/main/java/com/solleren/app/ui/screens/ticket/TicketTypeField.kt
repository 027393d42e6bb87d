/*
 * Renders the ticket-type picker inside an exposed dropdown menu box: a read-only outlined field
 * shows the chosen type, and a menu lists every type. Each pair in ticketTypes holds a stored
 * value first and a display name second. Only the stored value is written to selectedType, and the
 * field looks up the matching name from it. The caller shares the expanded state with this class.
 * Choosing an item or dismissing the menu sets it to false, and nothing here sets it to true.
 */
package com.solleren.app.ui.screens.ticket

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class TicketTypeField(
    private val ticketTypes: List<Pair<String, String>>,
    private val expanded: MutableState<Boolean>,
    private val selectedType: MutableState<String>
) : @Composable (ExposedDropdownMenuBoxScope) -> Unit {
    @Composable
    override fun invoke(
        scope: ExposedDropdownMenuBoxScope
    ) {
        with(scope) {
            // Matches selectedType against the stored values. If no pair matches, such as a value
            // absent from ticketTypes, the field shows the fallback label.
            val value = ticketTypes.firstOrNull {
                it.first == selectedType.value
            }?.second ?: "其他问题"
            // onValueChange does nothing and readOnly is set because the text only mirrors
            // selectedType. menuAnchor positions the dropdown against this field.
            OutlinedTextField(
                value = value,
                onValueChange = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(),
                readOnly = true,
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
                },
                shape = RoundedCornerShape(8.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = MaterialTheme.colorScheme.surface,
                    unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                    focusedBorderColor = Color(0xFFF472B6),
                    unfocusedBorderColor = MaterialTheme.colorScheme.onSurface.copy(0.12f)
                )
            )
            ExposedDropdownMenu(
                expanded = expanded.value,
                onDismissRequest = { expanded.value = false }
            ) {
                // Destructures each pair into a stored value and a label. A click stores the value
                // and closes the menu in the same handler.
                ticketTypes.forEach { (value, displayName) ->
                    DropdownMenuItem(
                        text = { Text(displayName) },
                        onClick = {
                            selectedType.value = value
                            expanded.value = false
                        }
                    )
                }
            }
        }
    }
}
