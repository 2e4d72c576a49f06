/*
 * Returns key's value for items[i]; an out-of-range i throws IndexOutOfBoundsException.
 */
package com.galdadex.app

// File: AdminScreenItemsKey18.kt
class AdminScreenItemsKey18(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
