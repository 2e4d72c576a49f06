/*
 * Looks up items[i] and returns the contentType lambda's result for that item.
 */
package com.galdadex.app

// File: AdminScreenItemsContentType7.kt
class AdminScreenItemsContentType7(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
