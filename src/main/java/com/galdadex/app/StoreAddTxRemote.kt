/*
 * Records a transaction with user, title, amount and the Tx time under its id.
 */
package com.galdadex.app

suspend fun Store.addTxRemote(t: Tx, user: String, title: String, amount: Double) {
    Fs.put(
        "transactions", t.id, mapOf("user" to user, "title" to title, "amount" to amount, "time" to t.time), idToken
    )
}
