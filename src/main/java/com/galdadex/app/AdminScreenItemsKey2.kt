/*
 * Returns the key lambda's result for the item at a list index.
 */
package com.galdadex.app

// File: AdminScreenItemsKey2.kt
class AdminScreenItemsKey2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
