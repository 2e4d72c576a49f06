/*
 * Renders a text button that places an order for one plan, paid either by a typed transaction ID
 * or from the signed-in user's wallet.
 */
package com.galdadex.app

import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlin.Unit
import kotlin.jvm.functions.Function2

class BuyPlanButton(
    private val store: Store,
    private val plan: Plan,
    private val ctx: Context,
    private val txid: MutableState<String>,
    private val buyPlan: MutableState<Plan?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The handler reads txid and buyPlan only when clicked, so keying the remembered lambda on
        // store, plan and ctx alone still sees their current values.
        val onBuy = remember(store, plan, ctx) {
            { buyPlanOrder(store, plan, ctx, txid, buyPlan) }
        }
        TextButton(onClick = onBuy, content = buyButtonLabel)
    }

    private fun buyPlanOrder(
        store: Store,
        plan: Plan,
        ctx: Context,
        txid: MutableState<String>,
        buyPlan: MutableState<Plan?>
    ) {
        val user = store.me()
        // The wallet pays only with a blank ID and enough balance: with wallet 50 and price 40, a
        // blank ID uses the wallet, while any typed ID never does.
        val payFromWallet = txid.value.isBlank() && user != null && user.wallet >= plan.price
        if (txid.value.isBlank() && !payFromWallet) {
            toast(ctx, "Wallet balance kam hai. Transaction ID likhein ya pehle deposit karein.")
            return
        }
        store.createOrder(
            Order(
                store.id(),
                store.sessionEmail,
                plan.id,
                plan.price,
                "Pending",
                txid = txid.value,
                payFromWallet = payFromWallet
            )
        ) { _, message -> toast(ctx, message) }
        // Closes the buy dialog state and clears the typed ID once createOrder has been called.
        buyPlan.value = null
        txid.value = ""
    }
}
