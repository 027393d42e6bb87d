/*
 * Key function that returns null for any item, so no item gets a key of its own.
 */
package com.solleren.app.ui.screens

private object PlaylistItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }

}
