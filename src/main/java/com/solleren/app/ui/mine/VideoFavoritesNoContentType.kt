/*
 * Content-type function that returns null for every item, so all rows share one type.
 */
package com.solleren.app.ui.mine

internal object VideoFavoritesNoContentType : Function1<Any?, String?> {
    override fun invoke(item: Any?): String? = null
}
