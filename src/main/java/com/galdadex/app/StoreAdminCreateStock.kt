/*
 * Creates count Available, ownerless stock accounts for a plan, with balance and start set to the
 * plan's funded amount. A single-account request uses the given non-blank email (trimmed,
 * lowercased) and password; otherwise it generates random trader addresses and XT passwords.
 */
package com.galdadex.app

import java.security.SecureRandom
import kotlin.random.asKotlinRandom

private val stockRandom = SecureRandom().asKotlinRandom()

suspend fun Store.adminCreateStock(count: Int, email: String, pass: String, plan: Plan, token: String): Pair<Boolean, String> {
    var made = 0
    for (i in 0 until count) {
        val mail = if (count == 1 && email.isNotBlank()) email.trim().lowercase() else "trader${stockRandom.nextInt(10000, 99999)}@funded.example"
        val pw = if (count == 1 && pass.isNotBlank()) pass else "XT${stockRandom.nextInt(100000, 999999)}"
        val sid = id() + i
        val ok = Fs.put(
            "fundedAccounts", sid, mapOf(
                "planId" to plan.id, "email" to mail, "password" to pw,
                "balance" to plan.funded, "start" to plan.funded, "status" to "Available",
                "owner" to "", "createdAt" to System.currentTimeMillis()
            ), token
        )
        if (ok) made++
    }
    // True only if every put succeeded; a count of 0 gives true with 0 created.
    return (made == count) to "$made funded account(s) created"
}
