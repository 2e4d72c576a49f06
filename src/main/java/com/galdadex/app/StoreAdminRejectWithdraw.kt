/*
 * Marks the withdraw Rejected and returns whether the patch succeeded, with a message.
 */
package com.galdadex.app

suspend fun Store.adminRejectWithdraw(w: Withdraw, token: String): Pair<Boolean, String> {
    val ok = Fs.patch("withdraws", w.id, mapOf("status" to "Rejected"), token)
    return ok to (if (ok) "Withdraw rejected" else "Reject fail.")
}
