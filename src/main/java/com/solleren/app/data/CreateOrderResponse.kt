/*
 * Holds an order result, gateway name and string parameters; the JSON keys must match the property
 * names.
 */
package com.solleren.app.data

data class CreateOrderResponse(
    val success: Boolean,
    val message: String?,
    val gateway: String?,
    val params: Map<String, String>?
)
