/*
 * Draws one lazy-list row: items[i] is cast to UserRec and rendered by AdminScreenUserContent with
 * store, wrapped in an XCard padded 5 dp vertically.
 */
package com.galdadex.app

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// File: AdminScreenUserItem20.kt
class AdminScreenUserItem20(
    private val items: List<Any?>,
    private val store: Store
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // A non-UserRec item throws ClassCastException.
        val u = items[i] as UserRec

        XCard(modifier = Modifier.padding(0.dp, 5.dp)) {
            AdminScreenUserContent(u, store)
        }
    }
}
