/*
 * Click action that hands an order's transaction ID to copy, labelled "txid".
 */
package com.galdadex.app

import android.content.Context
import kotlin.Unit

class CopyTxidAction(
    private val ctx: Context,
    private val order: Order
) : () -> Unit {
    override fun invoke() {
        copy(ctx, "txid", order.txid)
    }
}
