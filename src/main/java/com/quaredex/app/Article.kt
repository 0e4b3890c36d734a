package com.quaredex.app

import kotlinx.serialization.Serializable

/** A guide article; the guide lists them by sort. */
@Serializable
data class Article(val id: Int = 0, val title: String = "", val body: String = "", val sort: Int = 0)
