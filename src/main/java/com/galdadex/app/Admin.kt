/*
 * The admin tab: a toolbar of sections, then pending and past orders to approve or reject,
 * withdraws to mark paid or reject, plans to add, edit and toggle, stock creation with all funded
 * accounts, and the users.
 */
package com.galdadex.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The plan and stock form values are remembered here, above the lazy list, so they survive
 * switching sections; state remembered inside a section's items is lost when that section is left.
 */
@Composable
fun AdminScreen(store: Store) {
    val ctx = LocalContext.current
    val selected = remember { mutableStateOf<Funded?>(null) }
    // Null stands for the orders section; adminLazyList maps null, and any id it does not
    // recognise, to orders.
    val section = remember { mutableStateOf<String?>(null) }
    val planPrice = remember { mutableStateOf("") }
    val planFunded = remember { mutableStateOf("") }
    val stockPlan = remember { mutableStateOf("") }
    val stockEmail = remember { mutableStateOf("") }
    val stockPass = remember { mutableStateOf("") }
    // The stock count field starts at "1" rather than empty.
    val stockCount = remember { mutableStateOf("1") }
    LazyColumn(Modifier.fillMaxSize()) {
        AdminLazyList(store, selected, ctx, planPrice, section, planFunded, stockPlan, stockEmail, stockPass, stockCount)(this)
    }
}

/** The admin list; section null shows the orders. */
@Suppress("UNCHECKED_CAST")
fun adminLazyList(
    store: Store, selected: MutableState<Funded?>, context: Context, planPrice: MutableState<String>, section: MutableState<String?>,
    planFunded: MutableState<String>, stockPlan: MutableState<String>, stockEmail: MutableState<String>, stockPass: MutableState<String>,
    stockCount: MutableState<String>, scope: LazyListScope,
) {
    val sec = section.value ?: "orders"
    scope.item {
        // Both pending counts cover every order and every withdraw, whichever section is open.
        TopBar("Admin Panel", "${store.orders.count { it.status == "Pending" }} orders and ${store.withdraws.count { it.status == "Pending" }} withdraws pending")
        Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp)) {
            // The id "funded" is the section shown as Stock; these ids must match the branches of
            // the when below.
            for ((id, label) in listOf("orders" to "Orders", "withdraws" to "Withdraws", "plans" to "Plans", "funded" to "Stock", "users" to "Users")) {
                // The chip whose id equals the current section is drawn yellow with black text;
                // tapping a chip only sets section.value, and that triggers the recomposition.
                Box(Modifier.clip(RoundedCornerShape(20.dp)).background(if (id == sec) yellow else card).clickable { section.value = id }.padding(horizontal = 14.dp, vertical = 8.dp)) {
                    T(label, 13, if (id == sec) Color.Black else txt, FontWeight.Medium)
                }
            }
        }
        Spacer(Modifier.height(10.dp))
    }
    when (sec) {
        "withdraws" -> {
            val list = store.withdraws.sortedWith(WithdrawTimeDescComparator())
            // With an empty list the placeholder item is added, and items(0, …) then adds nothing.
            if (list.isEmpty()) scope.item(content = ComposableSingletons.noWithdraws)
            // Withdraw rows are keyed by withdraw id and ordered by WithdrawTimeDescComparator.
            scope.items(list.size, AdminScreenItemsKey6({ (it as Withdraw).id }, list) as (Int) -> Any, AdminScreenItemsContentType7(AdminScreenItemsNullKey9, list)) { AdminScreenWithdrawItem8(list, context, store)(this, it) }
        }
        "plans" -> scope.item {
            // editPlan is remembered inside this single item, so leaving the Plans section resets
            // any edit in progress; the form holders planPrice and planFunded live in AdminScreen.
            val editPlan = remember { mutableStateOf<Plan?>(null) }
            PlanEditorItem(context, store, planPrice, planFunded, editPlan)
            // Every plan card, inactive ones included, is composed inside this one lazy item
            // rather than as separate rows, ordered by PlanPriceComparator.
            for (p in store.plans.sortedWith(PlanPriceComparator())) XCard(Modifier.padding(vertical = 5.dp)) { PlanCardContent(p, store, context, editPlan, planPrice, planFunded) }
        }
        "funded" -> {
            scope.item { with(AdminStockContent(store, context, stockPlan, stockEmail, stockPass, stockCount)) { Content() } }
            // The list is a copy of store.funded taken when the list is built; with a null key the
            // rows are identified by position, and an empty stock shows no placeholder.
            val list = store.funded.toList()
            scope.items(list.size, null, AdminScreenItemsContentType15(AdminScreenItemsNull17, list)) { AdminScreenFundedItem16(list, context)(this, it) }
        }
        "users" -> {
            val list = store.users.toList()
            if (list.isEmpty()) scope.item(content = ComposableSingletons.noUsers)
            // Lazy-list keys must be unique, so this relies on each email appearing only once in
            // store.users.
            scope.items(list.size, AdminScreenItemsKey18({ (it as UserRec).email }, list) as (Int) -> Any, AdminScreenItemsContentType19(AdminScreenItemsNull17, list)) { AdminScreenUserItem20(list, store)(this, it) }
        }
        else -> {
            val list = store.orders.sortedWith(OrderTimeDescComparator())
            if (list.isEmpty()) scope.item(content = ComposableSingletons.noOrders)
            // Orders are the default branch, ordered by OrderTimeDescComparator and keyed by order
            // id.
            scope.items(list.size, AdminScreenItemsKey2({ (it as Order).id }, list) as (Int) -> Any, AdminScreenItemsContentType3(AdminScreenItemsNull5, list)) { AdminScreenOrderItem4(list, store, context)(this, it) }
        }
    }
    // The end spacer is added after every section.
    scope.item(content = ComposableSingletons.listEndSpace)
}

@Composable
private fun StatusLine(title: String, status: String, ok: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        T(title, 15, txt, FontWeight.Medium, Modifier.weight(1f))
        // The status that counts as success is drawn green, "Rejected" red, and anything else (for
        // example "Pending") yellow.
        T(status, 13, if (status == ok) green else if (status == "Rejected") red else yellow, FontWeight.Medium)
    }
}

@Composable
fun AdminScreenOrderContent(o: Order, store: Store, ctx: Context) {
    // A planId of "deposit" marks a wallet deposit; otherwise the title shows the plan's funded
    // size, with 0.0 if store.plan finds no plan for that id, followed by the amount paid.
    StatusLine(if (o.planId == "deposit") "Deposit ${fmt(o.amount)}" else "Plan ${fmt(store.plan(o.planId)?.funded ?: 0.0)}  •  pay ${fmt(o.amount)}", o.status, "Approved")
    T(o.user + "  •  " + dateStr(o.time), 12, muted)
    // Wallet-paid orders have no transaction ID, so the TxID row and its copy button are shown
    // only for the others.
    if (o.payFromWallet) T("Paid from wallet", 12, muted)
    else Row(verticalAlignment = Alignment.CenterVertically) {
        T("TxID: ${o.txid}", 12, muted, modifier = Modifier.weight(1f))
        TextButton(CopyTxidAction(ctx, o), content = ComposableSingletons.copyLabel)
    }
    // Approve and Reject appear only while the order is Pending; each store call receives a
    // ToastMessageCallback built on this Context.
    if (o.status == "Pending") Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        YellowBtn("Approve", Modifier.weight(1f)) { store.adminApproveOrder(o, ToastMessageCallback(ctx)) }
        GhostBtn("Reject", red, Modifier.weight(1f)) { store.adminRejectOrder(o, ToastMessageCallback(ctx)) }
    }
}

@Composable
fun AdminScreenWithdrawContent(w: Withdraw, ctx: Context, store: Store) {
    // For withdraws the success status is "Paid", not "Approved".
    StatusLine("Withdraw ${fmt(w.amount)}  •  ${w.source}", w.status, "Paid")
    T(w.user + "  •  " + dateStr(w.time), 12, muted)
    Row(verticalAlignment = Alignment.CenterVertically) {
        T("To: ${w.wallet}", 12, muted, modifier = Modifier.weight(1f))
        TextButton({ copy(ctx, "wallet", w.wallet) }, content = ComposableSingletons.copyLabel)
    }
    // Only Pending withdraws can be marked paid or rejected.
    if (w.status == "Pending") Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        YellowBtn("Mark Paid", Modifier.weight(1f)) { store.adminMarkWithdrawPaid(w, ToastMessageCallback(ctx)) }
        GhostBtn("Reject", red, Modifier.weight(1f)) { store.adminRejectWithdraw(w, ToastMessageCallback(ctx)) }
    }
}

@Composable
fun AdminScreenFundedContent(f: Funded, ctx: Context) {
    // For a funded account the success status is "Active".
    StatusLine("${fmt(f.start)} account  •  balance ${fmt(f.balance)}", f.status, "Active")
    // A blank owner means the account is in stock, not yet given to any user.
    T("Owner: " + f.owner.ifBlank { "none (in stock)" }, 12, muted)
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) { T(f.email, 12, txt); T(f.password, 12, muted) }
        TextButton(CopyEmailAction(ctx, f)) { T("Copy email", 12, yellow) }
        TextButton(CopyPasswordAction(ctx, f)) { T("Copy password", 12, yellow) }
    }
}

@Composable
fun AdminScreenUserContent(u: UserRec, store: Store) {
    T(u.name.ifBlank { u.email }, 15, txt, FontWeight.Medium)
    T(u.email, 12, muted)
    // Each user row counts the funded accounts whose owner equals this email, scanning all of
    // store.funded once per row.
    T("Wallet ${fmt(u.wallet)}  •  ${store.funded.count { it.owner == u.email }} funded account(s)", 13, txt)
}
