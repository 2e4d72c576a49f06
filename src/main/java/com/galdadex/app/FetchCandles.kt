/*
 * Gets the latest 48 fifteen-minute USDT candles, or an empty string when the request returns
 * null.
 */
package com.galdadex.app

suspend fun fetchCandles(symbol: String): String = httpGet("https://api.binance.com/api/v3/klines?symbol=${symbol}USDT&interval=15m&limit=48") ?: ""
