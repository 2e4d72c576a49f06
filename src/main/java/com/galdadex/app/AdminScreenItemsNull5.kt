/*
 * Ignores its argument and returns null, whatever value it is given.
 */
package com.galdadex.app

// File: AdminScreenItemsNull5.kt
object AdminScreenItemsNull5 : (Any?) -> Nothing? {
    override fun invoke(o: Any?): Nothing? = null
}
