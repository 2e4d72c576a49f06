/*
 * Marks the order Rejected and returns the patch outcome with a message.
 */
package com.galdadex.app

suspend fun Store.adminRejectOrder(o: Order, token: String): Pair<Boolean, String> {
    val ok = Fs.patch("orders", o.id, mapOf("status" to "Rejected"), token)
    return ok to (if (ok) "Order rejected" else "Reject fail.")
}
