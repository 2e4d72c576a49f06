/*
 * A mutable record of an account with its plan, credentials, balance, start amount, status and
 * owner.
 */
package com.galdadex.app

data class Funded(var id: String, var planId: String, var email: String, var password: String,
                  var balance: Double, var start: Double, var status: String = "Available", var owner: String = "")
