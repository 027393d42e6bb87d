/*
 * A key function that ignores its argument and always returns null.
 */
package com.solleren.app.ui.screens

private val NullItemKey: (Any) -> Nothing? = { null }
