/*
 * Draws one lazy-list row: casts items[i] to Withdraw and hands it, with ctx and store, to
 * AdminScreenWithdrawContent inside an XCard padded 5 dp vertically.
 */
package com.galdadex.app

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// File: AdminScreenWithdrawItem8.kt
class AdminScreenWithdrawItem8(
    private val items: List<Any?>,
    private val ctx: Context,
    private val store: Store
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // Any item at index i that is not a Withdraw throws ClassCastException.
        val w = items[i] as Withdraw

        XCard(modifier = Modifier.padding(0.dp, 5.dp)) {
            AdminScreenWithdrawContent(w, ctx, store)
        }
    }
}
