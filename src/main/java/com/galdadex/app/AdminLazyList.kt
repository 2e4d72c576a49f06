/*
 * Holds a store, a context and eight MutableState holders, and acts as a LazyListScope builder by
 * passing all of them, with the scope it receives, on to adminLazyList.
 */
package com.galdadex.app

class AdminLazyList(
    val store: Store,
    val state: androidx.compose.runtime.MutableState<com.galdadex.app.Funded?>,
    val context: android.content.Context,
    val state1: androidx.compose.runtime.MutableState<String>,
    val state2: androidx.compose.runtime.MutableState<String?>,
    val state3: androidx.compose.runtime.MutableState<String>,
    val state4: androidx.compose.runtime.MutableState<String>,
    val state5: androidx.compose.runtime.MutableState<String>,
    val state6: androidx.compose.runtime.MutableState<String>,
    val state7: androidx.compose.runtime.MutableState<String>,
) : kotlin.jvm.functions.Function1<androidx.compose.foundation.lazy.LazyListScope, kotlin.Unit> {
    /**
     * The six plain String states share one type, so swapping two of them here would still compile
     * but feed the wrong value.
     */
    override fun invoke(p0: androidx.compose.foundation.lazy.LazyListScope): kotlin.Unit = adminLazyList(store, state, context, state1, state2, state3, state4, state5, state6, state7, p0)
}
