/*
 * A stateless singleton, so every use shares one instance.
 */
package com.solleren.app.ui.screens

/** 对任意列表项都返回 null */
private object NullKeyFunction : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
