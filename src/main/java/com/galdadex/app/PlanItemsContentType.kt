/*
 * Maps a list index to the content type of the plan item at that index.
 */
package com.galdadex.app

class PlanItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
