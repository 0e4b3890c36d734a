package com.quaredex.app

/**
 * Content-type function that returns null for every item it receives.
 */
class ChatItemsNoContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
    	return null
    }
}
