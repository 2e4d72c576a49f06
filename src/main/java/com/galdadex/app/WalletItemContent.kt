/*
 * Renders the wallet section of a lazy list: a balance card, deposit and withdraw forms, then the
 * signed-in user's recent requests and transaction history. The form text lives in MutableState
 * holders passed in from outside, so it survives recomposition. That text is cleared only when the
 * store's (ok, msg) callback reports success. Each submission goes through Store.createOrder or
 * Store.createWithdraw, and the resulting message is shown as a toast. Every list is filtered by
 * store.sessionEmail and capped before it is drawn.
 */
package com.galdadex.app

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The caller owns the four MutableState fields; this class only reads and writes their value.
 */
internal class WalletItemContent(
    private val ctx: Context,
    private val store: Store,
    private val depAmt: androidx.compose.runtime.MutableState<String>,
    private val depTx: androidx.compose.runtime.MutableState<String>,
    private val wdAmt: androidx.compose.runtime.MutableState<String>,
    private val wdWallet: androidx.compose.runtime.MutableState<String>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        TopBar("Wallet", "Deposit, withdraw and history")
        XCard { WalletCard(store) }
        Spacer(Modifier.height(16.dp)); T("Deposit", 16, txt, FontWeight.Medium)
        Spacer(Modifier.height(8.dp))
        Field(depAmt.value, { depAmt.value = it }, "Deposit amount (USDT)", number = true)
        Spacer(Modifier.height(10.dp))
        Field(depTx.value, { depTx.value = it }, "Transaction ID")
        // Empty or non-numeric input parses to 0.0 and is rejected, for example "abc" becomes 0.0
        // and shows a toast. A deposit is sent as an Order whose planId is the literal "deposit",
        // which the request list relies on for its label. It starts as "Pending", and the
        // transaction ID is sent as typed, even when blank.
        Spacer(Modifier.height(10.dp)); YellowBtn("Submit Deposit") { val a = depAmt.value.toDoubleOrNull() ?: 0.0; if (a <= 0) ctx.toast("Enter deposit amount") else store.createOrder(Order(store.id(), store.sessionEmail, "deposit", a, "Pending", txid = depTx.value)) { ok, msg -> if (ok) { depAmt.value = ""; depTx.value = "" }; ctx.toast(msg) } }
        Spacer(Modifier.height(18.dp)); T("Withdraw", 16, txt, FontWeight.Medium)
        Spacer(Modifier.height(8.dp))
        Field(wdAmt.value, { wdAmt.value = it }, "Withdraw amount (USDT)", number = true)
        Spacer(Modifier.height(10.dp))
        Field(wdWallet.value, { wdWallet.value = it }, "USDT wallet address (BEP20)")
        // Pending withdrawals not tied to a funded plan are held back from the available balance
        Spacer(Modifier.height(10.dp)); GhostBtn("Request Withdraw", yellow) { val a = wdAmt.value.toDoubleOrNull() ?: 0.0; val u = store.me(); val lockedWallet = store.withdraws.filter { it.user == store.sessionEmail && it.fundedId.isBlank() && it.status == "Pending" }.sumOf { it.amount }; val available = (u?.wallet ?: 0.0) - lockedWallet; when { a <= 0 || u == null || a > available -> ctx.toast("Enter amount within available balance ${fmt(available)}"); wdWallet.value.length < 10 -> ctx.toast("Enter valid wallet address"); else -> store.createWithdraw(Withdraw(store.id(), store.sessionEmail, a, wdWallet.value)) { ok, msg -> if (ok) { wdAmt.value = ""; wdWallet.value = "" }; ctx.toast(msg) } } }
        Spacer(Modifier.height(18.dp)); T("My Requests", 16, txt, FontWeight.Medium)
        Spacer(Modifier.height(6.dp))
        // Requests keep store order, and at most 15 orders are listed, followed by at most 15
        // withdrawals.
        val myOrders = store.orders.filter { it.user == store.sessionEmail }
        val myWd = store.withdraws.filter { it.user == store.sessionEmail }
        if (myOrders.isEmpty() && myWd.isEmpty()) T("No requests yet.", 13, muted)
        // An order whose planId is not "deposit" shows the funded size of the matching plan, or 0
        // when store.plan finds none. The status is green for "Approved", red for "Rejected" and
        // yellow otherwise.
        myOrders.take(15).forEach { o -> Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) { Column(Modifier.weight(1f)) { T(if (o.planId == "deposit") "Deposit ${fmt(o.amount)}" else "Funded plan ${fmt(store.plan(o.planId)?.funded ?: 0.0)}", 14, txt); T(dateStr(o.time), 11, muted) }; T(o.status, 13, if (o.status == "Approved") green else if (o.status == "Rejected") red else yellow, FontWeight.Medium) }; Divider(color = line) }
        // For withdrawals, "Paid" is the green status, and any state other than "Paid" or
        // "Rejected" shows yellow.
        myWd.take(15).forEach { w -> Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) { Column(Modifier.weight(1f)) { T("Withdraw ${fmt(w.amount)}", 14, txt); T(dateStr(w.time), 11, muted) }; T(w.status, 13, if (w.status == "Paid") green else if (w.status == "Rejected") red else yellow, FontWeight.Medium) }; Divider(color = line) }
        Spacer(Modifier.height(18.dp)); T("History", 16, txt, FontWeight.Medium)
        Spacer(Modifier.height(6.dp))
        val txs = store.txs.filter { it.user == store.sessionEmail }
        if (txs.isEmpty()) T("No transactions yet.", 13, muted)
        // At most 30 entries are shown. An amount of zero counts as positive and gets a plus sign
        // in green. A negative amount such as -12.5 shows "-" followed by fmt(12.5) in red.
        txs.take(30).forEach { tx -> Row(Modifier.fillMaxWidth().padding(vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) { Column(Modifier.weight(1f)) { T(tx.title, 14, txt); T(dateStr(tx.time), 11, muted) }; T((if (tx.amount >= 0) "+" else "-") + fmt(kotlin.math.abs(tx.amount)), 14, if (tx.amount >= 0) green else red, FontWeight.Medium) }; Divider(color = line) }
        Spacer(Modifier.height(24.dp))
    }
}
