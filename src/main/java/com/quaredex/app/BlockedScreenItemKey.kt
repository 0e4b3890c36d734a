/*
 * Turns a per-profile key function into an index-based one through items[index].
 */
package com.quaredex.app

class BlockedScreenItemKey(private val key: Function1<PublicProfile, String?>,
    private val items: List<PublicProfile>) : Function1<Int, String?> {
  override fun invoke(index: Int): String? = key(items[index])
}
