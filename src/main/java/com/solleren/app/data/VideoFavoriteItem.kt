package com.solleren.app.data

/**
 * One favourited video: the same record as data.model.VideoFavorite.
 */
typealias VideoFavoriteItem = com.solleren.app.data.model.VideoFavorite
