package com.solleren.app.ui.community

import com.solleren.app.data.CommunityPostItem

/** 按 post.id 作为列表项的稳定 key */
private val PostIdSelector: (CommunityPostItem) -> Any = { it.id }
