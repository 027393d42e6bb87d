/*
 * A string-change callback that discards every text it receives.
 */
package com.solleren.app.ui.community

private object IgnoreStringChange : (String) -> Unit {
    override fun invoke(text: String) {
        // 忽略输入变化
    }
}
