/*
 * Function object that returns null for any item, ignoring its argument.
 */
package com.galdadex.app

object ItemsNullKeyA : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
