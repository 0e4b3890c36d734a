package com.quaredex.app

import kotlin.jvm.internal.Lambda

class BlockedScreenItemContentType(private val contentType: Function1<PublicProfile,
    String?>, private val items: List<PublicProfile>) : Function1<Int, String?>, Lambda<String?>(1) {
  /**
   * Same index rule as the key lookup: an index outside items throws.
   */
  override fun invoke(index: Int): String? = contentType(items[index])
}
