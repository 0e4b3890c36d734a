/*
 * Maps every item, whatever its value, to a null content type.
 */
package com.quaredex.app

object AdminProfileDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
