/*
 * Fetches payment channels from the payment service and yields null instead of a failure when the
 * request fails.
 */
package com.solleren.app.data.manager

import com.solleren.app.data.api.PaymentChannel
import com.solleren.app.data.api.PaymentService

internal suspend fun fetchPaymentChannelsOrNull(): List<PaymentChannel>? =
        PaymentService.getPaymentChannels().getOrNull()
