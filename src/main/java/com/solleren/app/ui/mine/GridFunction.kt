/*
 * Pairs an icon resource id with a title; as a data class, equality compares both fields.
 */
package com.solleren.app.ui.mine

data class GridFunction(
    val iconRes: Int,
    val title: String
)
