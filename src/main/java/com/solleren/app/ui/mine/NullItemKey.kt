/*
 * Returns null for any argument; Nothing? permits no other result.
 */
package com.solleren.app.ui.mine

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
