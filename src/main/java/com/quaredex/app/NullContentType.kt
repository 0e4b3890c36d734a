/*
 * Content-type function that returns null for every item.
 */
package com.quaredex.app

class NullContentType : (Any?) -> Any? {
  override fun invoke(item: Any?): Any? = null
}
