/*
 * Turns a per-profile content-type function into an index-based one through items[index].
 */
package com.quaredex.app

class BlockedScreenItemContentType(private val contentType: Function1<PublicProfile,
    String?>, private val items: List<PublicProfile>) : Function1<Int, String?> {
  override fun invoke(index: Int): String? = contentType(items[index])
}
