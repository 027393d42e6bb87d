/*
 * Holds one WalletInfo each for alipay, wechat and usdt.
 */
package com.solleren.app.data

data class WalletsData(val alipay: WalletInfo, val wechat: WalletInfo, val usdt: WalletInfo)
