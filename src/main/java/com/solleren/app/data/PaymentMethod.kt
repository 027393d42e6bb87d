/*
 * Pairs a payment method's numeric id with its name and code.
 */
package com.solleren.app.data

data class PaymentMethod(val id: Int, val name: String, val code: String)
