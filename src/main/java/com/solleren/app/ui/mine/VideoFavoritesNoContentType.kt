package com.solleren.app.ui.mine

import kotlin.jvm.internal.Lambda

/**
 * Returns null for every item, so all rows share one content type.
 */
internal object VideoFavoritesNoContentType : Lambda<String?>(1), Function1<Any?, String?> {
    override fun invoke(item: Any?): String? = null
}
