/*
 * Orders download tasks ascending by createdAt, so the earliest-created task sorts first.
 */
package com.solleren.app.services

import com.solleren.app.data.model.DownloadTask

/**
 * 按创建时间排序的任务比较器
 *
 * 用于启动等待中任务时的排序
 */
private class CreatedAtComparator : Comparator<DownloadTask> {
    override fun compare(a: DownloadTask, b: DownloadTask): Int {
        return compareValues(a.createdAt, b.createdAt)
    }
}
