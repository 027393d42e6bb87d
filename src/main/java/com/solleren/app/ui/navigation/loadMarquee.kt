/*
 * Loads the marquee through MarqueeService, discarding any Exception the load throws.
 */
package com.solleren.app.ui.navigation

import com.solleren.app.data.api.MarqueeService

suspend fun loadMarquee() {
    try {
        MarqueeService.load()
    } catch (e: Exception) {
    }
}
