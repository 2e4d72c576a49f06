/*
 * Holds one user record, whose wallet balance starts at 0.0 unless given.
 */
package com.galdadex.app

data class UserRec(var email:String, var name:String, var passHash:String, var wallet:Double=0.0)
