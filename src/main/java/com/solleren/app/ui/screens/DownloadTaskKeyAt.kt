/*
 * Turns a list index into the key of the task at that position; an index outside the list throws.
 */
package com.solleren.app.ui.screens

import com.solleren.app.data.model.DownloadTask

class DownloadTaskKeyAt(
    private val key: Function1<DownloadTask, Any?>,
    private val items: List<DownloadTask>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
