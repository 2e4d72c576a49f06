/*
 * The accounts tab (plans to buy, the buy form, the user's funded accounts and the funded-account
 * log-in) and the wallet tab.
 */
package com.galdadex.app

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Suppress("UNCHECKED_CAST")
@Composable
fun AccountsScreen(store: Store, setTab: (String) -> Unit) {
    val ctx = LocalContext.current
    // A non-null plan shows the buy card below the plan rows, and Cancel sets it back to null;
    // PlanItemContent and BuyPlanButton both receive this holder.
    val buyPlan = remember { mutableStateOf<Plan?>(null) }
    // It is remembered without a key, so text typed for one plan is still there after Cancel or
    // after switching to another plan.
    val txid = remember { mutableStateOf("") }
    val selected = remember { mutableStateOf<Funded?>(null) }
    val copied = remember { mutableStateOf<String?>(null) }
    val showAll = remember { mutableStateOf(false) }
    // Rebuilt on every recomposition: inactive plans are hidden, and the rest are ordered by
    // PlanPriceComparator.
    val plans = store.plans.filter { it.active }.sortedWith(PlanPriceComparator())
    LazyColumn(Modifier.fillMaxSize()) {
        item(content = ComposableSingletons.accountsTopBar)
        // Rows get keys from PlanItemsKey, which is built from each plan's id, so a row's state
        // follows its plan when the price order changes; the @Suppress covers the unchecked cast
        // of that key function.
        items(plans.size, PlanItemsKey({ (it as Plan).id }, plans) as (Int) -> Any, PlanItemsContentType(ItemsNullKeyA, plans)) { PlanItemContent(plans, store, buyPlan)(this, it) }
        buyPlan.value?.let { p ->
            item {
                XCard(Modifier.padding(vertical = 5.dp)) {
                    T("Buy the ${fmt(p.funded)} account for ${fmt(p.price)}", 15, txt, FontWeight.Medium)
                    // If store.me() returns null, the shown wallet balance falls back to 0.0.
                    T("Leave the transaction ID blank to pay from your wallet (${fmt(store.me()?.wallet ?: 0.0)}).", 12, muted)
                    Spacer(Modifier.height(8.dp))
                    Field(txid.value, { txid.value = it }, "Transaction ID (USDT BEP20)")
                    // Cancel clears only buyPlan: the typed transaction ID stays and is offered
                    // again when the next plan is picked.
                    Row { BuyPlanButton(store, p, ctx, txid, buyPlan)(); TextButton({ buyPlan.value = null }, content = ComposableSingletons.cancelLabel) }
                }
            }
        }
        // The funded-account rows and the log-in form go into this same LazyColumn, after the
        // plans and the buy card.
        MyFundedLazyList(store, selected, ctx, setTab, copied, showAll)(this)
    }
}

/** The user's funded accounts, newest balance first, and the funded-account log-in form. */
@Suppress("UNCHECKED_CAST")
fun myFundedLazyList(
    store: Store, selected: MutableState<Funded?>, context: Context, setTab: (String) -> Unit,
    copied: MutableState<String?>, showAll: MutableState<Boolean>, scope: LazyListScope,
) {
    // The sort runs again each time the list is built, so the order matches the store's funded
    // accounts as they are at that moment.
    val mine = store.myFunded().sortedWith(FundedBalanceDescComparator())
    scope.item { AccountsScreenHeader(store)(this) }
    // Keys come from each funded account's id, so cards keep their identity when balances reorder
    // them.
    scope.items(mine.size, FundedItemsKey({ (it as Funded).id }, mine) as (Int) -> Any, FundedItemsContentType(ItemsNullKeyB, mine)) { FundedItemContent(mine, store, context, setTab)(this, it) }
    scope.item {
        // These holders are remembered inside a lazy item, so scrolling the form out of view
        // disposes it and clears any typed email and password.
        val email = remember { mutableStateOf("") }
        val pass = remember { mutableStateOf("") }
        LoginFormContent(store, context, setTab, email, pass)(this)
    }
}

/** One funded account of the user: balance and profit, its log-in with copy buttons, trade and withdraw profit. */
fun FundedCardContent(store: Store, f: Funded, ctx: Context, setTab: (String) -> Unit): @Composable ColumnScope.() -> Unit = {
    val profit = f.balance - f.start
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The profit above is balance minus start: start 1,000 with balance 1,085 shows Profit 85
        // in green, and balance 950 shows -50 in red.
        T("${fmt(f.start)} funded account", 15, txt, FontWeight.Medium, Modifier.weight(1f))
        // Only the exact status "Closed" is shown in red; any other status string is shown in
        // green.
        T(f.status, 12, if (f.status == "Closed") red else green, FontWeight.Medium)
    }
    T("Balance ${fmt(f.balance)}  •  Profit ${fmt(profit)}", 13, if (profit >= 0) green else red)
    if (f.id == store.activeFundedId) T("Trading on this account", 12, yellow)
    Row(verticalAlignment = Alignment.CenterVertically) {
        T("Email: ${f.email}", 12, muted, modifier = Modifier.weight(1f))
        TextButton(CopyEmailAction(ctx, f), content = ComposableSingletons.copyLabel)
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        T("Password: ${f.password}", 12, muted, modifier = Modifier.weight(1f))
        TextButton(CopyPasswordAction(ctx, f), content = ComposableSingletons.copyLabel)
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A closed account gets no Trade button; SelectFundedAction receives setTab along with the
        // store and the account.
        if (f.status != "Closed") Button(SelectFundedAction(store, f, setTab), shape = RoundedCornerShape(10.dp), colors = ButtonDefaults.buttonColors(yellow, Color.Black), content = ComposableSingletons.tradeLabel)
        Spacer(Modifier.width(10.dp))
        // This button appears only when profit is strictly above zero, so a balance equal to start
        // shows nothing.
        if (profit > 0) GhostBtn("Withdraw profit ${fmt(profit)}", green, Modifier, WithdrawProfitAction(store, profit, f, ctx))
    }
}

@Composable
fun WalletScreen(store: Store) {
    val ctx = LocalContext.current
    LazyColumn(Modifier.fillMaxSize()) {
        item {
            // All four wallet fields live inside the single lazy item and are handed to
            // WalletItemContent as holders that it can read and write.
            val depAmt = remember { mutableStateOf("") }
            val depTx = remember { mutableStateOf("") }
            val wdAmt = remember { mutableStateOf("") }
            val wdWallet = remember { mutableStateOf("") }
            WalletItemContent(ctx, store, depAmt, depTx, wdAmt, wdWallet)(this)
        }
    }
}
