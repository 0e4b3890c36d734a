package com.quaredex.app

import kotlin.jvm.internal.Lambda

class BlockedScreenItemKey(private val key: Function1<PublicProfile, String?>,
    private val items: List<PublicProfile>) : Function1<Int, String?>, Lambda<String?>(1) {
  /**
   * index must lie within items, or the list lookup throws.
   */
  override fun invoke(index: Int): String? = key(items[index])
}
