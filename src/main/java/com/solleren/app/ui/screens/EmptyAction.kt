package com.solleren.app.ui.screens

/** 不执行任何操作的无参回调 */
private object EmptyAction : () -> Unit { override fun invoke() {} }
