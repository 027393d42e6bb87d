package com.solleren.app.data

/**
 * 分类列表响应
 */
data class CategoriesResponse(
    val success: Boolean,
    val message: String? = null,
    val categories: List<Category> = emptyList()
)
