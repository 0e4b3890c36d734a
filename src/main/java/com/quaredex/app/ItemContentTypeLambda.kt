package com.quaredex.app

/**
 * Looks up the item at a position and returns its content type. Items may be null and reach
 * contentType unchanged; the position must be in range.
 */
class ItemContentTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
