package com.solleren.app

/** VIP 充值页返回：即 VipReturnToMine（回到新的 mine） */
internal typealias VipRechargeBackAction = VipReturnToMine
