package com.solleren.app.ui.community

/** LockedResourcePlaceholder 的默认 onUnlocked 回调（空操作） */
private val emptyUnlockCallback: () -> Unit = {}
