/*
 * Files a withdrawal of the given profit for a funded account through the store and toasts the
 * message it reports back.
 */
package com.galdadex.app

import android.content.Context

class WithdrawProfitAction(
    private val store: Store,
    private val profit: Double,
    private val funded: Funded,
    private val context: Context,
) : Function0<Unit> {
    override fun invoke() {
        // The ok flag is ignored, so success and failure both just show msg.
        store.createWithdraw(Withdraw(store.id(), store.sessionEmail, profit, "Funded profit", source = "Funded ${funded.email}", fundedId = funded.id), { ok, msg -> toast(context, msg) })
    }
}
