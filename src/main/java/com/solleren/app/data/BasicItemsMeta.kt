/*
 * Metadata from a basic-items response: version, pid, dbName, per-type counts and an optional
 * error object, with every property nullable and null by default.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

data class BasicItemsMeta(
    @SerializedName("version")
    val version: String? = null,
    @SerializedName("pid")
    val pid: Int? = null,
    @SerializedName("dbName")
    val dbName: String? = null,
    @SerializedName("counts")
    val counts: BasicItemsMetaCounts? = null,
    @SerializedName("error")
    val error: BasicItemsMetaError? = null
)
