/*
 * Approves a pending order for an admin. A deposit order credits the user's wallet. Any other
 * order claims the first Available stock account for its plan, and takes the price from the wallet
 * first when payFromWallet is set. When a later account or order patch fails, the earlier patches
 * are put back before returning false with a message.
 */
package com.galdadex.app

suspend fun Store.adminApproveOrder(o: Order, token: String): Pair<Boolean, String> {
    // check still pending
    val docO = Fs.get("orders", o.id, token)
    // A missing order or any status other than Pending stops here, so approval only runs from
    // Pending.
    if (docO == null || s(docO.fields, "status") != "Pending") return false to "Order already processed."

    if (o.planId == "deposit") {
        // amount wallet me credit karo
        val docU = Fs.get("users", o.user, token) ?: return false to "User profile nahi mila."
        val cur = d(docU.fields, "wallet")
        // Wallet 50 with amount 20 is patched to 70.
        val ok = Fs.patch("users", o.user, mapOf("wallet" to cur + o.amount), token)
        if (!ok) return false to "Wallet update fail."
        if (!Fs.patch("orders", o.id, mapOf("status" to "Approved"), token)) {
            // Puts the wallet back to the value read before crediting (70 back to 50) while the
            // order stays Pending.
            Fs.patch("users", o.user, mapOf("wallet" to cur), token)
            return false to "Order update fail."
        }
        Fs.put(
            "transactions", id(), mapOf(
                "user" to o.user, "title" to "Deposit approved", "amount" to o.amount, "time" to System.currentTimeMillis()
            ), token
        )
        return true to "Deposit approved"
    }

    // Funded purchase → assign a free stock account
    val stock = Fs.list("fundedAccounts", token) ?: return false to "Stock load nahi hua."
    // Finding no matching Available account ends approval before any wallet change.
    val free = stock.firstOrNull {
        s(it.fields, "planId") == o.planId && s(it.fields, "status") == "Available"
    } ?: return false to "No stock account for this plan. Create stock first."

    // Check if payment was from wallet - deduct balance; refund gives it back when a later write fails
    var refund = {}
    if (o.payFromWallet) {
        val docU = Fs.get("users", o.user, token) ?: return false to "User profile nahi mila."
        val cur = d(docU.fields, "wallet")
        if (cur < o.amount) return false to "User wallet balance kam hai (${fmt(cur)})."
        val ded = Fs.patch("users", o.user, mapOf("wallet" to cur - o.amount), token)
        if (!ded) return false to "Wallet deduct fail."
        // Keeps the pre-deduction value (for example 100 before deducting 30) so refund restores
        // it; refund stays a no-op when not paying from wallet.
        refund = { Fs.patch("users", o.user, mapOf("wallet" to cur), token) }
    }

    val assigned = Fs.patch(
        "fundedAccounts", free.id, mapOf(
            "owner" to o.user, "status" to "Active", "updatedAt" to System.currentTimeMillis()
        ), token
    )
    if (!assigned) { refund(); return false to "Account assign fail." }

    if (!Fs.patch("orders", o.id, mapOf("status" to "Approved", "fundedId" to free.id), token)) {
        // Restores the account's earlier owner and Available status before returning the wallet
        // charge.
        Fs.patch("fundedAccounts", free.id, mapOf("owner" to s(free.fields, "owner"), "status" to "Available", "updatedAt" to System.currentTimeMillis()), token)
        refund()
        return false to "Order update fail."
    }
    Fs.put(
        "transactions", id(), mapOf(
            "user" to o.user,
            "title" to "Funded account delivered",
            "amount" to -o.amount,
            "time" to System.currentTimeMillis()
        ), token
    )
    return true to "Account delivered to user"
}
