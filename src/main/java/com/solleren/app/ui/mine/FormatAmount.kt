/*
 * Formats amounts with two decimals under Locale.US, so the separator is a dot in every locale.
 */
package com.solleren.app.ui.mine

/** 金额保留两位小数，例如 12.5 → "12.50" */
internal fun formatAmount(amount: Double): String = String.format(java.util.Locale.US, "%.2f", amount)

/**
 * The JvmName avoids a JVM signature clash with the top-level formatAmount(Double).
 */
@JvmName("formatAmountOf")
internal fun Double.formatAmount(): String = formatAmount(this)
