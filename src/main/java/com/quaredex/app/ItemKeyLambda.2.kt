package com.quaredex.app

private class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    /**
     * Looks up the item at this position; index must lie within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
