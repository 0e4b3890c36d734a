/*
 * Key function returning null for every profile, so no custom key is set.
 */
package com.quaredex.app

object BlockedScreenItemsDefaultKey : Function1<PublicProfile, String?> {
  override fun invoke(item: PublicProfile): String? = null
}
