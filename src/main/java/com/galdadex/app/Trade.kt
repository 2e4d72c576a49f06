/*
 * The trade tab: 15-minute candles of the chosen coin, and on the active funded account either a
 * form that opens a Buy/Long or Sell/Short position at the latest price, or the open position with
 * its live P&L and a close that books the P&L into the account balance.
 */
package com.galdadex.app

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import kotlin.math.abs

/** Klines JSON to candles of open, high, low and close; unreadable text gives none. */
fun parseCandles(json: String): List<DoubleArray> = try {
    // Each kline is an array whose entries 1 to 4 become open, high, low and close (indices 0 to
    // 3); entry 0 is skipped, and any bad entry empties the whole list rather than dropping just
    // that candle.
    val arr = JSONArray(json)
    (0 until arr.length()).map { i -> arr.getJSONArray(i).let { k -> DoubleArray(4) { k.getString(it + 1).toDouble() } } }
} catch (_: Exception) { emptyList() }

/**
 * P&L is the price change relative to entry, times the size, with the sign flipped for Short:
 * entry 100, price 110 and amount 500 give +50 for Long and -50 for Short; an entry of 0 yields
 * Infinity or NaN.
 */
fun pnl(p: Position, price: Double): Double = (price - p.entry) / p.entry * p.amount * (if (p.side == "Long") 1 else -1)

@Composable
fun TradeScreen(store: Store, coins: List<Coin>, symbol: String, openTrade: (String) -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // An unknown symbol falls back to the first coin; an empty coin list makes first() throw
    // NoSuchElementException.
    val coin = coins.firstOrNull { it.symbol == symbol } ?: coins.first()
    // Keyed on symbol, so switching coins starts again from an empty chart instead of showing the
    // previous coin's candles.
    val candles = remember(symbol) { mutableStateOf(listOf<DoubleArray>()) }
    // Changing symbol cancels this loop and starts a new one; candles are fetched on IO, then
    // again 15 s after each fetch.
    LaunchedEffect(symbol) {
        while (true) {
            candles.value = parseCandles(withContext(Dispatchers.IO) { fetchCandles(symbol) })
            delay(15_000)
        }
    }
    val busy = remember { mutableStateOf(false) }
    // 0 means Buy/Long and 1 means Sell/Short, as submitAction reads it.
    val side = remember { mutableStateOf(0) }
    val amount = remember { mutableStateOf("") }
    // Keyed on symbol, so the holder passed to submitAction always names the coin on screen.
    val tradeSymbol = remember(symbol) { mutableStateOf<String?>(symbol) }
    val error = remember { mutableStateOf<String?>(null) }
    val confirmClose = remember { mutableStateOf(false) }
    val plan = remember { mutableStateOf<Plan?>(null) }
    // The active account and the open position are read from the store on every recomposition;
    // they decide which of the three bodies below is shown.
    val f = store.activeFunded()
    val pos = store.position
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            // The %+ format always prints a sign, for example +0.42% or -1.10%.
            TopBar("Trade", "$symbol/USDT  ${fmt(coin.price)}  (" + String.format("%+.2f%%", coin.change) + ")")
            Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp)) {
                // Tapping a chip calls openTrade, which changes symbol and so restarts the candle
                // loop above.
                for (c in coins) Box(Modifier.clip(RoundedCornerShape(20.dp)).background(if (c.symbol == symbol) yellow else card).clickable { openTrade(c.symbol) }.padding(horizontal = 14.dp, vertical = 8.dp)) {
                    T(c.symbol, 13, if (c.symbol == symbol) Color.Black else txt, FontWeight.Medium)
                }
            }
            Spacer(Modifier.height(10.dp))
            XCard { T("15m candles", 12, muted); CandleChart(candles.value) }
            Spacer(Modifier.height(12.dp))
        }
        // The order of checks matters: with no active account only the notice shows, and an open
        // position hides the order form.
        if (f == null) item { XCard(content = ComposableSingletons.noFundedAccount) }
        else if (pos != null) PositionLazyList(coins.firstOrNull { it.symbol == pos.symbol } ?: coin, f, pos, store.plans, plan, store, ctx, confirmClose)(this)
        else item {
            // The action is rebuilt on every recomposition; a Closed account passes enabled =
            // false, so every submit ends with the can't-trade error.
            val submit = SubmitAction(ctx, scope, busy, side, amount, f.status != "Closed", store, { amount.value = "" }, tradeSymbol, error)
            XCard {
                T("Account ${f.email}  •  ${f.status}", 13, muted)
                T("Balance ${fmt(f.balance)}", 18, txt, FontWeight.Medium)
                Spacer(Modifier.height(8.dp))
                Field(amount.value, { amount.value = it }, "Amount (USDT)", numeric = true)
                error.value?.let { T(it, 12, red) }
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // side is set before submit because submitAction reads side.value only after
                    // the price arrives; both buttons are disabled while busy.
                    Button({ side.value = 0; submit() }, Modifier.weight(1f), !busy.value, colors = ButtonDefaults.buttonColors(green), content = ComposableSingletons.buyLongLabel)
                    Button({ side.value = 1; submit() }, Modifier.weight(1f), !busy.value, colors = ButtonDefaults.buttonColors(red), content = ComposableSingletons.sellShortLabel)
                }
            }
        }
        item(content = ComposableSingletons.listEndSpace)
    }
}

@Composable
fun CandleChart(candles: List<DoubleArray>) {
    Canvas(Modifier.fillMaxWidth().height(180.dp)) {
        // With no candles nothing is drawn, which also keeps maxOf and minOf away from an empty
        // list.
        if (candles.isEmpty()) return@Canvas
        val hi = candles.maxOf { it[1] }
        val lo = candles.minOf { it[2] }
        // Each candle gets an equal slice of the width.
        val w = size.width / candles.size
        // Maps a price to a pixel row, with hi at the top and lo at the bottom: hi 110, lo 100 and
        // height 180 put 105 at 90; a flat range is clamped to 1e-9, so every candle is drawn at
        // the top.
        fun y(v: Double) = ((hi - v) / (hi - lo).coerceAtLeast(1e-9) * size.height).toFloat()
        candles.forEachIndexed { i, c ->
            val color = if (c[3] >= c[0]) green else red
            val x = i * w + w / 2
            // The wick runs from the high to the low through the centre of the slot.
            drawLine(color, Offset(x, y(c[1])), Offset(x, y(c[2])))
            // The body spans open to close, 70% of the slot wide and at least 1 px tall, so a
            // candle whose open equals its close is still visible.
            drawRect(color, Offset(x - w * 0.35f, minOf(y(c[0]), y(c[3]))), Size(w * 0.7f, abs(y(c[0]) - y(c[3])).coerceAtLeast(1f)))
        }
    }
}

/** Opens a position of the typed amount on the active funded account at the latest candle's close. */
fun submitAction(
    ctx: Context, scope: CoroutineScope, busy: MutableState<Boolean>, side: MutableState<Int>, amount: MutableState<String>,
    enabled: Boolean, store: Store, onDone: () -> Unit, symbol: MutableState<String?>, error: MutableState<String?>,
) {
    val f = store.activeFunded()
    val sym = symbol.value
    // Unparsable text counts as 0, so "abc" gives the amount error just as "0" does; with balance
    // 1,000, 1,500 also fails while 1,000 passes.
    val a = amount.value.toDoubleOrNull() ?: 0.0
    error.value = when {
        !enabled || f == null || sym == null -> "This account can't trade"
        a <= 0 || a > f.balance -> "Enter an amount up to ${fmt(f.balance)}"
        else -> null
    }
    // Validation runs even when busy, so a tap during a request can still set or clear the error
    // text but launches nothing.
    if (error.value != null || f == null || sym == null || busy.value) return
    busy.value = true
    scope.launch {
        // The entry price is the close of the latest candle from a fresh fetch, not the price
        // shown in the coin list.
        val price = parseCandles(withContext(Dispatchers.IO) { fetchCandles(sym) }).lastOrNull()?.get(3)
        // busy is cleared before the null check, so a failed fetch makes the buttons usable again.
        busy.value = false
        if (price == null) { error.value = "No price now. Try again."; return@launch }
        // This replaces any position already held in the store; the balance is not changed here,
        // since P&L is booked only when the position closes.
        store.position = Position(sym, if (side.value == 0) "Long" else "Short", price, a, f.id)
        store.pushPosition()
        toast(ctx, "Position opened at ${fmt(price)}")
        // onDone is the lambda that clears the amount field.
        onDone()
    }
}

/** The open position on its funded account: live P&L, the account's plan, and close with a confirm. */
fun positionLazyList(
    coin: Coin, funded: Funded, position: Position, plans: List<Plan>, plan: MutableState<Plan?>,
    store: Store, context: Context, confirmClose: MutableState<Boolean>, scope: LazyListScope,
) {
    scope.item {
        // This P&L is recomputed on each recomposition from the coin's current price.
        val p = pnl(position, coin.price)
        XCard {
            T("${position.side} ${position.symbol}/USDT", 16, if (position.side == "Long") green else red, FontWeight.Medium)
            T("Entry ${fmt(position.entry)}  •  Now ${fmt(coin.price)}  •  Size ${fmt(position.amount)}", 13, muted)
            T("P&L " + (if (p >= 0) "+" else "-") + fmt(abs(p)), 22, if (p >= 0) green else red, FontWeight.Medium)
            T("Balance ${fmt(funded.balance)}", 13, txt)
            (plan.value ?: plans.firstOrNull { it.id == funded.planId })?.let { T("Plan ${fmt(it.funded)}  •  closes below ${fmt(funded.start * 0.9)} (10% max loss)", 12, muted) }
            Spacer(Modifier.height(10.dp))
            // Closing takes two taps: the first only shows Confirm and Cancel.
            if (!confirmClose.value) GhostBtn("Close Position", red) { confirmClose.value = true }
            else Row {
                TextButton({
                    // P&L is taken again at the moment of the tap and added to the funded object
                    // in place, so it can differ from the figure on screen.
                    funded.balance += pnl(position, coin.price)
                    // At or below 90% of start the account closes: start 1,000 and a Long of 600
                    // from 100 to 80 lose 120, leaving 880, which is at or below 900, so the
                    // account becomes Closed.
                    if (funded.balance <= funded.start * 0.9) funded.status = "Closed"
                    // The position is cleared before both pushes, so pushPosition sends the empty
                    // position and pushFunded sends the updated balance and status.
                    store.position = null
                    store.pushPosition()
                    store.pushFunded(funded)
                    confirmClose.value = false
                    context.toast("Position closed. Balance ${fmt(funded.balance)}")
                }, content = ComposableSingletons.confirmLabel)
                // Cancel only hides the confirm row; the position stays open.
                TextButton({ confirmClose.value = false }, content = ComposableSingletons.cancelLabel)
            }
        }
    }
}
