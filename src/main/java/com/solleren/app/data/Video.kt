package com.solleren.app.data

/**
 * The same video as data.model.Video, which holds every field callers read.
 */
typealias Video = com.solleren.app.data.model.Video
