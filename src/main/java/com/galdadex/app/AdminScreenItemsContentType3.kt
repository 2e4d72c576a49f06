/*
 * Gives the contentType lambda's result for the item at a list index.
 */
package com.galdadex.app

// File: AdminScreenItemsContentType3.kt
class AdminScreenItemsContentType3(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
