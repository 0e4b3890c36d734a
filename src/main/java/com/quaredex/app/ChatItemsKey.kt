/*
 * Maps a list index to the key that key gives for items[index]; an out-of-range index throws.
 */
package com.quaredex.app

class ChatItemsKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
    	return key(items[index])
    }
}
