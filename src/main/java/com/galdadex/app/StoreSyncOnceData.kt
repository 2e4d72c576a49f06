/*
 * Gathers one sync's data into Store.SyncData, first creating a missing user document and, for
 * admins, seeding default plans. Admins read whole collections, while other users get only their
 * own user document and the records whose user or owner field matches their email.
 */
package com.galdadex.app

import kotlin.text.substringBefore

suspend fun syncOnceData(email: String, token: String, admin: Boolean, store: Store): Store.SyncData {
    val me0 = Fs.get("users", email, token)
    var me = me0
    if (me == null && Fs.getCode("users", email, token) == 404) {
        Fs.put("users", email, mapOf(
            "email" to email,
            "name" to email.substringBefore("@"),
            "wallet" to 0.0,
            "role" to (if (admin) "admin" else "user"),
            "createdAt" to System.currentTimeMillis()
        ), token)
        me = Fs.get("users", email, token)
    }
    var plans = Fs.list("plans", token)
    // Seeds only when the plans list succeeded yet came back empty; a null list skips seeding.
    if (admin && plans != null && plans.isEmpty()) {
        store.defaultPlans().forEach { p ->
            Fs.put("plans", p.id, mapOf("price" to p.price, "funded" to p.funded, "active" to true), token)
        }
        plans = Fs.list("plans", token)
    }
    val users = if (admin) Fs.list("users", token) else listOfNotNull(me)
    val funded = if (admin) Fs.list("fundedAccounts", token) else Fs.queryEq("fundedAccounts", "owner", email, token)
    val orders = if (admin) Fs.list("orders", token) else Fs.queryEq("orders", "user", email, token)
    val withdraws = if (admin) Fs.list("withdraws", token) else Fs.queryEq("withdraws", "user", email, token)
    val txs = if (admin) Fs.list("transactions", token) else Fs.queryEq("transactions", "user", email, token)
    // When the user document or its fields are null, the position JSON falls back to an empty
    // string.
    val json = me?.fields?.let { it.s("positionJson") } ?: ""
    return Store.SyncData(plans, users, funded, orders, withdraws, txs, json)
}
