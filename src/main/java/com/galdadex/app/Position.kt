/*
 * Mutable position record holding symbol, side, entry and amount under a fundedId.
 */
package com.galdadex.app

data class Position(
    var symbol: String,
    var side: String,
    var entry: Double,
    var amount: Double,
    var fundedId: String
)
