package com.quaredex.app

import kotlin.jvm.internal.Lambda

object BlockedScreenItemsDefaultKey : Function1<PublicProfile, String?>, Lambda<String?>(1) {
  /**
   * Returns null for every profile, so no item gets a key of its own.
   */
  override fun invoke(item: PublicProfile): String? = null
}
