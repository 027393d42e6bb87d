package com.solleren.app.data.model

// ─── VIP Packages ─────────────────────────────────────────────────────────────

data class VipPackagesResponse(
    val success: Boolean,
    val message: String?,
    val packages: List<VipPackageItem>
)
