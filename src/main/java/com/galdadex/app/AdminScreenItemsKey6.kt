/*
 * Returns what the key lambda gives for the item at index i.
 */
package com.galdadex.app

// File: AdminScreenItemsKey6.kt
class AdminScreenItemsKey6(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
