/*
 * Holds one transaction; its time defaults to epoch milliseconds when constructed.
 */
package com.galdadex.app

data class Tx(var id:String, var user:String, var title:String, var amount:Double, var time:Long=System.currentTimeMillis())
