package com.quaredex.app

private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Items may be null and reach contentType unchanged; index must be in range.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
