/*
 * Draws one lazy-list row for a funded account by wrapping its card content in a vertically padded
 * XCard.
 */
package com.galdadex.app

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.Unit
import kotlin.jvm.functions.Function4

class FundedItemContent(
    private val items: List<Any?>,
    private val store: Store,
    private val ctx: Context,
    private val setTab: (String) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The item at this index must be a Funded; any other element makes this cast throw
        // ClassCastException.
        val account = items[index] as Funded
        XCard(Modifier.padding(vertical = 5.dp), content = FundedCardContent(store, account, ctx, setTab))
    }
}
