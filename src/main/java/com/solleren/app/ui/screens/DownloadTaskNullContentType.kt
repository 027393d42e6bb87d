package com.solleren.app.ui.screens

// Default content type: null for every item.
object DownloadTaskNullContentType : (Any?) -> Any? {
    /**
     * Returns null whatever the item, so every row shares one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
