/*
 * Refreshes matching coins' price and percent change from a 24-hour ticker feed; returns false
 * when the request or parsing fails.
 */
package com.galdadex.app

import androidx.compose.runtime.snapshots.SnapshotStateList
import java.net.URLEncoder
import org.json.JSONArray

fun refreshPrices(coins: SnapshotStateList<Coin>): Boolean {
    val syms = listOf("BTC", "ETH", "BNB", "SOL", "XRP", "ADA", "DOGE")
    // Builds ["BTCUSDT","ETHUSDT",…,"DOGEUSDT"] and URL-encodes it as the symbols parameter.
    val url = "https://api.binance.com/api/v3/ticker/24hr?symbols=${
        URLEncoder.encode(
            syms.joinToString(
                "\",\"",
                "[\"",
                "\"]") { "${it}USDT" }, "UTF-8"
        )
    }"

    val jsonStr = httpGet(url) ?: return false

    return try {
        val arr = JSONArray(jsonStr)

        repeat(arr.length()) { i ->
            val o = arr.getJSONObject(i)

            // Stripping the suffix turns BTCUSDT into BTC to match Coin.symbol; unmatched symbols
            // are ignored.
            val sym = o.getString("symbol").removeSuffix("USDT")

            val coin = coins.firstOrNull { it.symbol == sym }

            if (coin != null) {
                coin.price = o.getString("lastPrice").toDouble()
                coin.change = o.getString("priceChangePercent").toDouble()
            }
        }

        true
    } catch (e: Exception) {
        // Coins updated before a parse error keep their new values.
        false
    }
}
