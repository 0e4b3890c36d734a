/*
 * Turns a per-item content-type lambda into a lookup by index over the list.
 */
package com.quaredex.app

private class MessagesItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {

        return contentType(items[index])

    }

}
