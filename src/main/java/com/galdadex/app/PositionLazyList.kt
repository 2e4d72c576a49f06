/*
 * Binds eight values at construction and, when invoked with a LazyListScope, forwards them plus
 * that scope to positionLazyList.
 */
package com.galdadex.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

class PositionLazyList(
    val coin: Coin,
    val funded: Funded,
    val position: com.galdadex.app.Position,
    val list: List<com.galdadex.app.Plan>,
    val state: MutableState<com.galdadex.app.Plan?>,
    val store: Store,
    val context: android.content.Context,
    val state1: MutableState<Boolean>,
) : Function1<LazyListScope, Unit> {
    /**
     * Arguments go in the constructor's field order, with the scope last.
     */
    override fun invoke(p0: LazyListScope): Unit = positionLazyList(coin, funded, position, list, state, store, context, state1, p0)
}
