/*
 * Key function that returns null for every item it receives.
 */
package com.quaredex.app

private object NullKey : (Any?) -> Any? { override fun invoke(item: Any?) = null }
