/*
 * Adapts a per-item content-type function to index-based lookup over items.
 */
package com.quaredex.app

private class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override operator fun invoke(i: Int) = contentType(items[i])
}
