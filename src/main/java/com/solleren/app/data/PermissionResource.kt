/*
 * Pairs a resource type string with its url string.
 */
package com.solleren.app.data

data class PermissionResource(
    val type: String,
    val url: String
)
