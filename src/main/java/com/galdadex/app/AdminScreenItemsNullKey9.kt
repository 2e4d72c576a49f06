/*
 * Returns null for every argument; Nothing? permits no other value.
 */
package com.galdadex.app

// File: AdminScreenItemsNullKey9.kt
object AdminScreenItemsNullKey9 : (Any?) -> Nothing? {
    override fun invoke(o: Any?): Nothing? = null
}
