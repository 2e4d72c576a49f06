/*
 * Wraps myFundedLazyList as a LazyListScope builder, capturing the store, a selection state, the
 * context, a tab setter and two further states to pass along.
 */
package com.galdadex.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

class MyFundedLazyList(
    val store: Store,
    val state: MutableState<Funded?>,
    val context: android.content.Context,
    val setTab: (String) -> Unit,
    val state1: MutableState<String?>,
    val state2: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    /**
     * The scope is appended as the final argument.
     */
    override fun invoke(p0: LazyListScope): Unit = myFundedLazyList(store, state, context, setTab, state1, state2, p0)
}
