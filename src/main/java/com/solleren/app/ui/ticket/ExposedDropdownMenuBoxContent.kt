/*
 * Draws a read-only type picker inside an exposed dropdown menu box, with a text field that
 * anchors the menu and shows the label for the current selection. The types list holds (value,
 * label) pairs; selectedType stores a value, and only labels are ever displayed. The expanded and
 * selectedType states belong to the caller, so item clicks and dismissals write straight back into
 * them. invoke must be called with the box's scope, because menuAnchor and ExposedDropdownMenu
 * come from that scope.
 */
package com.solleren.app.ui.ticket

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

internal class ExposedDropdownMenuBoxContent(
    private val types: List<Pair<String, String>>,
    private val expanded: MutableState<Boolean>,
    private val selectedType: MutableState<String>
) {

    @Composable
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) = with(scope) {
        // If no pair matches the stored value, for example an empty selection, the field shows an
        // empty string.
        val selectedLabel = types.find { it.first == selectedType.value }?.second ?: ""
        OutlinedTextField(
            value = selectedLabel,
            onValueChange = {},
            readOnly = true,
            label = { Text("Type") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value) },
            colors = OutlinedTextFieldDefaults.colors(
                unfocusedTextColor = Color(0xFFF5F5F5),
                focusedTextColor = Color(0xFFF5F5F5),
                unfocusedBorderColor = Color(0xFF3A3A3A),
                focusedBorderColor = Color(0xFF2196F3)
            ),
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor()
        )
        ExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
            modifier = Modifier.background(Color(0xFF2A2A2A))
        ) {
            // Choosing an item stores its value, not its label, and closes the menu.
            types.forEach { (value, label) ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = label,
                            color = Color(0xFFF5F5F5)
                        )
                    },
                    onClick = {
                        selectedType.value = value
                        expanded.value = false
                    }
                )
            }
        }
    }
}
