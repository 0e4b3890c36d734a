/*
 * Maps a list index to the content type that contentType gives for items[index].
 */
package com.quaredex.app

class ChatItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
    	return contentType(items[index])
    }
}
