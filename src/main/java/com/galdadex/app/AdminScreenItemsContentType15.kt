/*
 * Looks up items[i] and returns whatever contentType yields for it.
 */
package com.galdadex.app

// File: AdminScreenItemsContentType15.kt
class AdminScreenItemsContentType15(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
