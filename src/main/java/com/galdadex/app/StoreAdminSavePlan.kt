/*
 * Stores the plan's price, funded and active values under its id and reports the outcome.
 */
package com.galdadex.app

suspend fun Store.adminSavePlan(p: Plan, token: String): Pair<Boolean, String> {
    val ok = Fs.put("plans", p.id, mapOf("price" to p.price, "funded" to p.funded, "active" to p.active), token)
    return ok to (if (ok) "Plan saved" else "Plan save fail.")
}
