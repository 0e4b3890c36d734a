/*
 * Turns a per-item key function into one taking an index.
 */
package com.quaredex.app

class AdminProfileKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
