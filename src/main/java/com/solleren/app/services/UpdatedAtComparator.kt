/*
 * Orders download tasks ascending by updatedAt, so the least recently updated task comes first.
 */
package com.solleren.app.services

import com.solleren.app.data.model.DownloadTask

/**
 * 按最后更新时间排序的任务比较器
 *
 * 用于暂停超出数量的任务时的排序
 */
private class UpdatedAtComparator : Comparator<DownloadTask> {
    override fun compare(a: DownloadTask, b: DownloadTask): Int {
        return compareValues(a.updatedAt, b.updatedAt)
    }
}
