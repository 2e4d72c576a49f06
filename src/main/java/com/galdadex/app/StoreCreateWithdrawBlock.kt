/*
 * Stores a withdraw request as a Pending document keyed by its id, copying its source and fundedId
 * from the request.
 */
package com.galdadex.app

suspend fun createWithdrawBlock(withdraw: Withdraw, token: String): Pair<Boolean, String> {
    val ok = Fs.put(
        "withdraws",
        withdraw.id,
        mapOf(
            "user" to withdraw.user,
            "amount" to withdraw.amount,
            "wallet" to withdraw.wallet,
            "status" to "Pending",
            "time" to withdraw.time,
            "source" to withdraw.source,
            "fundedId" to withdraw.fundedId
        ),
        token
    )

    // Returns the Fs.put result paired with a message chosen by that same result.
    return ok to (
        if (ok) "Withdraw requested. Admin approve karega."
        else "Withdraw submit nahi hua. Internet check karein."
    )
}
