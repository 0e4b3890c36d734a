/*
 * Adapts a per-item key function to index-based lookup over items.
 */
package com.quaredex.app

private class ItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(i: Int) = key(items[i])
}
