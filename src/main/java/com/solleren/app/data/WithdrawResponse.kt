package com.solleren.app.data

// 提交提现申请响应
data class WithdrawResponse(val success: Boolean, val message: String?)
