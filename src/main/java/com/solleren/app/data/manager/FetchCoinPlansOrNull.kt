/*
 * Fetches coin plans from the transaction service and yields null instead of a failure when the
 * request fails.
 */
package com.solleren.app.data.manager

import com.solleren.app.data.api.TransactionService
import com.solleren.app.data.model.CoinPlansResponse

internal suspend fun fetchCoinPlansOrNull(): CoinPlansResponse? =
        TransactionService.getCoinPlans().getOrNull()
