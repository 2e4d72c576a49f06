/*
 * Applies contentType to items[i]; an index outside the list throws.
 */
package com.galdadex.app

// File: AdminScreenItemsContentType19.kt
class AdminScreenItemsContentType19(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
