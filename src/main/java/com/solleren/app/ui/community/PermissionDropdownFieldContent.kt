/*
 * Renders the read-only permission selector inside an exposed dropdown box: an anchored text field
 * shows the current label and a menu lists the options. The expanded flag is state shared by the
 * field's arrow icon and the menu, and it is cleared both when the menu is dismissed and when an
 * item is picked. Picking an item writes its value into the permission state, while the label
 * shown in the field comes from the caller and is not derived from that state here.
 */
package com.solleren.app.ui.community

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The label is a fixed String captured at construction, so the field only shows a new selection
 * once the caller builds this class again with the updated label.
 */
internal class PermissionDropdownFieldContent(
    private val currentPermissionLabel: String,
    private val permissionMenuExpanded: MutableState<Boolean>,
    private val permissionOptions: List<Pair<String, String>>,
    private val permission: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
            // menuAnchor attaches the field to the enclosing ExposedDropdownMenuBox so the menu is
            // placed against it, and readOnly together with the no-op change handler keeps the
            // text pinned to the label.
            OutlinedTextField(
                value = currentPermissionLabel,
                onValueChange = PermissionFieldChangeHandler,
                modifier = with(scope) { Modifier.menuAnchor() }.width(160.dp).height(48.dp).clip(RoundedCornerShape(8.dp)),
                readOnly = true,
                textStyle = TextStyle(color = Color.White, fontSize = 20.sp),
                trailingIcon = { PermissionMenuIcon(permissionMenuExpanded)() },
                shape = RoundedCornerShape(8.dp),
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White, focusedContainerColor = Color(0xFF1E1E2E), unfocusedContainerColor = Color(0xFF1E1E2E), focusedBorderColor = Color(0xFFFF4B8C), unfocusedBorderColor = Color(0xFF4A5568)),
            )
            // The menu reads the flag here once per composition, while the trailing icon reads the
            // same state on its own, so both stay in step.
            val expanded = isPermissionMenuExpanded(permissionMenuExpanded)
            // Keyed on the state object, so recompositions reuse one dismiss callback and only a
            // different state instance creates a new one.
            val dismissHandler = remember(permissionMenuExpanded) { PermissionMenuDismissHandler(permissionMenuExpanded) }
            // Options appear in list order, and an empty options list gives an empty menu.
            scope.ExposedDropdownMenu(expanded = expanded, onDismissRequest = dismissHandler, content = { PermissionOptionsContent(permissionOptions, permission, permissionMenuExpanded)(this) })
        }
}

/** The field is read-only: typed text is discarded. */
private object PermissionFieldChangeHandler : (String) -> Unit {
    override fun invoke(text: String) {}
}

/** Dropdown arrow following the permission menu's expanded state. */
private class PermissionMenuIcon(private val permissionMenuExpanded: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(isPermissionMenuExpanded(permissionMenuExpanded))
    }
}

/** Collapses the permission menu. */
private class PermissionMenuDismissHandler(private val permissionMenuExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Only the flag is reset; the chosen permission value is left untouched.
        permissionMenuExpanded.value = false
    }
}

/** One item per (value, label) option; picking one stores its value and closes the menu. */
private class PermissionOptionsContent(
    private val permissionOptions: List<Pair<String, String>>,
    private val permission: MutableState<String>,
    private val permissionMenuExpanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Each Pair destructures as (value, label), so the label is what the item displays and the
        // value is what gets stored; two options with the same label look identical in the menu.
        permissionOptions.forEach { (value, label) ->
            DropdownMenuItem(text = { Text(label) }, onClick = { permission.value = value; permissionMenuExpanded.value = false })
        }
    }
}
