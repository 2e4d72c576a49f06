/*
 * Mutable order record; status defaults to "Pending", time to epoch milliseconds at construction.
 */
package com.galdadex.app

data class Order(
    var id: String,
    var user: String,
    var planId: String,
    var amount: Double,
    var status: String = "Pending",
    var time: Long = System.currentTimeMillis(),
    var txid: String = "",
    var payFromWallet: Boolean = false,
    var fundedId: String = ""
)
