package com.galdadex.app

suspend fun Store.adminMarkWithdrawPaid(w: Withdraw, token: String): Pair<Boolean, String> {
    // check pending
    val docW = Fs.get("withdraws", w.id, token)
    if (docW == null || s(docW.fields, "status") != "Pending") return false to "Withdraw already processed."

    // If it's from a funded account, check funded balance; restore puts it back when the status write fails
    var restore = {}
    if (w.fundedId.isNotBlank()) {
        val docF = Fs.get("fundedAccounts", w.fundedId, token) ?: return false to "Funded account nahi mila."
        val balance = d(docF.fields, "balance")
        if (balance < w.amount) return false to "Funded balance kam hai."
        val ok = Fs.patch("fundedAccounts", w.fundedId, mapOf("balance" to (balance - w.amount), "updatedAt" to System.currentTimeMillis()), token)
        if (!ok) return false to "Funded balance update fail."
        restore = { Fs.patch("fundedAccounts", w.fundedId, mapOf("balance" to balance, "updatedAt" to System.currentTimeMillis()), token) }
    } else {
        // If it's from user wallet, check wallet balance
        val docU = Fs.get("users", w.user, token) ?: return false to "User profile nahi mila."
        val balance = d(docU.fields, "wallet")
        if (balance < w.amount) return false to "User wallet balance kam hai."
        val ok = Fs.patch("users", w.user, mapOf("wallet" to (balance - w.amount)), token)
        if (!ok) return false to "Wallet deduct fail."
        restore = { Fs.patch("users", w.user, mapOf("wallet" to balance), token) }
    }

    // Mark as paid (no further balance changes)
    if (!Fs.patch("withdraws", w.id, mapOf("status" to "Paid"), token)) { restore(); return false to "Withdraw update fail." }
    Fs.put("transactions", id(), mapOf("user" to w.user, "title" to "Withdraw paid", "amount" to -w.amount, "time" to System.currentTimeMillis()), token)
    return true to "Marked paid"
}
