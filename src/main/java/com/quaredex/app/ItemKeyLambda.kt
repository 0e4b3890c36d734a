package com.quaredex.app

/**
 * Looks up the item at a position and returns its key; the position must lie within items.
 */
class ItemKeyLambda(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = key(items[index])
}
