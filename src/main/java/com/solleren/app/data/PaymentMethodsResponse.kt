/*
 * Lists payment methods beside a success flag; the message defaults to null.
 */
package com.solleren.app.data

data class PaymentMethodsResponse(val success: Boolean, val methods: List<PaymentMethod>, val message: String? = null)
