/*
 * Maps a list index to the content type of that item.
 */
package com.galdadex.app

class FundedItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
