/*
 * Draws one lazy-list row by casting items[i] to Funded and passing it with ctx to
 * AdminScreenFundedContent inside an XCard padded 5 dp vertically.
 */
package com.galdadex.app

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// File: AdminScreenFundedItem16.kt
class AdminScreenFundedItem16(
    private val items: List<Any?>,
    private val ctx: Context
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, i: Int) {
        // Items of any other type here throw ClassCastException.
        val f = items[i] as Funded

        XCard(modifier = Modifier.padding(0.dp, 5.dp)) {
            AdminScreenFundedContent(f, ctx)
        }
    }
}
