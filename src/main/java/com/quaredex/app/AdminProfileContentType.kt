/*
 * Turns a per-item content-type function into one taking an index.
 */
package com.quaredex.app

class AdminProfileContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
