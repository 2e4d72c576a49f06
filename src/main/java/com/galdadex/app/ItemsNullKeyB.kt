/*
 * Returns null for every item passed in, whatever its value.
 */
package com.galdadex.app

object ItemsNullKeyB : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
