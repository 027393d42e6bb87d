package com.solleren.app.services

import com.solleren.app.data.model.DownloadTask

/**
 * 按最后更新时间排序的任务比较器
 *
 * 用于开始下载时的排序
 */
private class DownloadStartComparator : Comparator<DownloadTask> {
    /**
     * Orders by updatedAt, not createdAt; the least recently updated task comes first.
     */
    override fun compare(a: DownloadTask, b: DownloadTask): Int {
        return compareValues(a.updatedAt, b.updatedAt)
    }
}
