/*
 * Handles a membership plan choice by closing the membership sheet. It then passes the loaded
 * detail's area to the upgrade callback.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solleren.app.data.model.VideoPlayDetail

private class MembershipSelectedAction(
    private val onUpgradeRequired: (String) -> Unit,
    private val showMembershipSheet: MutableState<Boolean>,
    private val detail: MutableState<VideoPlayDetail?>,
) : (Int, Double) -> Unit {
    override fun invoke(planId: Int, price: Double) {
        setShowMembershipSheet(showMembershipSheet, false)
        // Falls back to "high_member" when no detail is loaded or when the loaded detail's area is
        // null.
        val area = readDetail(detail)?.area ?: "high_member"
        onUpgradeRequired(area)
    }
}
