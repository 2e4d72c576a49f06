/*
 * Maps any input, including null, to a null result.
 */
package com.galdadex.app

// File: AdminScreenItemsNull17.kt
object AdminScreenItemsNull17 : (Any?) -> Nothing? {
    override fun invoke(o: Any?): Nothing? = null
}
