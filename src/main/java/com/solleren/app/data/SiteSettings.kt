/*
 * Holds site-wide settings parsed by Gson, where each @SerializedName ties a snake_case JSON key
 * to a camelCase property, so renaming a property is harmless but changing a key string breaks
 * parsing. Every field is nullable with a null default, so an absent key leaves it null.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

data class SiteSettings(
    @SerializedName("site_title")
    val siteTitle: String? = null,
    @SerializedName("site_logo_path")
    val siteLogoPath: String? = null,
    @SerializedName("site_favicon_path")
    val siteFaviconPath: String? = null,
    @SerializedName("site_description")
    val siteDescription: String? = null,
    @SerializedName("site_keywords")
    val siteKeywords: String? = null,
    @SerializedName("image_url_encrypt_mode")
    val imageUrlEncryptMode: Int? = null,
    @SerializedName("site_marquee_hot_recommend")
    val marqueeHotRecommend: String? = null,
    @SerializedName("site_marquee_free_zone")
    val marqueeFreeZone: String? = null,
    @SerializedName("site_marquee_latest_update")
    val marqueeLatestUpdate: String? = null,
    @SerializedName("site_marquee_related_recommend")
    val marqueeRelatedRecommend: String? = null
)
