package com.solleren.app

/** VIP 充值页打开优惠券选择：即 NavigateCouponSelect(selectedPkgId, currentCouponId) */
internal typealias VipRechargeNavigateAction = NavigateCouponSelect
