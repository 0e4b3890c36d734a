package com.quaredex.app

// Default for the list items: no value for any item.
internal object DefaultItemKey : (Any) -> Any? {
    /**
     * A null key makes the lazy list key items by position.
     */
    override fun invoke(item: Any): Any? = null
}
