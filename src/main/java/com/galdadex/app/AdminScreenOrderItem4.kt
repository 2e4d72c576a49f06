/*
 * Draws one lazy-list row: casts items[i] to Order and shows it with AdminScreenOrderContent
 * inside an XCard padded 5 dp top and bottom.
 */
package com.galdadex.app

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// File: AdminScreenOrderItem4.kt
class AdminScreenOrderItem4(
    private val items: List<Any?>,
    private val store: Store,
    private val ctx: Context
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // A non-Order item at this index throws ClassCastException.
        val o = items[i] as Order

        XCard(modifier = Modifier.padding(0.dp, 5.dp)) {
            AdminScreenOrderContent(o, store, ctx)
        }
    }
}
