/*
 * Maps a list index to the key of the plan item at that index.
 */
package com.galdadex.app

class PlanItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(items[index])
}
