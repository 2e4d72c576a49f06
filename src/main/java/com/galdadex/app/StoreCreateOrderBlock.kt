/*
 * Stores a new order as a Pending document keyed by its id, with fundedId left empty.
 */
package com.galdadex.app

suspend fun createOrderBlock(order: Order, token: String): Pair<Boolean, String> {
    val ok = Fs.put("orders", order.id, mapOf(
        "user" to order.user,
        "planId" to order.planId,
        "amount" to order.amount,
        "status" to "Pending",
        "time" to order.time,
        "txid" to order.txid,
        "payFromWallet" to order.payFromWallet,
        "fundedId" to ""
    ), token)

    // The success flag from Fs.put is returned with the message that matches it, ready for the
    // caller to show.
    return ok to (
        if (ok) "Order submitted. Admin approval ke baad account milega."
        else "Order submit nahi hua. Internet check karein."
    )
}
