/*
 * Holds one withdrawal request; unless given, status is Pending, source Wallet, time now.
 */
package com.galdadex.app

data class Withdraw(var id:String, var user:String, var amount:Double, var wallet:String, var status:String="Pending", var time:Long=System.currentTimeMillis(), var source:String="Wallet", var fundedId:String="")
