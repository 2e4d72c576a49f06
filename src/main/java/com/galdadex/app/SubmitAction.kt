/*
 * Zero-argument callback that runs submitAction with ten captured values, among them a coroutine
 * scope and an onDone callback.
 */
package com.galdadex.app

import androidx.compose.runtime.MutableState

class SubmitAction(
    val context: android.content.Context,
    val scope: kotlinx.coroutines.CoroutineScope,
    val state: MutableState<Boolean>,
    val state1: MutableState<Int>,
    val state2: MutableState<String>,
    val enabled: Boolean,
    val store: Store,
    val onDone: () -> Unit,
    val state3: MutableState<String?>,
    val state4: MutableState<String?>,
) : Function0<Unit> {
    /**
     * enabled is a plain Boolean fixed at construction, unlike the MutableState fields, so a
     * changed value needs a new instance.
     */
    override fun invoke(): Unit = submitAction(context, scope, state, state1, state2, enabled, store, onDone, state3, state4)
}
