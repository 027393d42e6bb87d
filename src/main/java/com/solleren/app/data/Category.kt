package com.solleren.app.data

/**
 * The same category as data.model.Category, which holds every field callers read.
 */
typealias Category = com.solleren.app.data.model.Category
