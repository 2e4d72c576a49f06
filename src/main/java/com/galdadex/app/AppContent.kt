/*
 * Picks which screen to show from a shared string state and passes in callbacks that write that
 * state back. Login and signup each link to the other, and a successful auth goes to "main".
 */
package com.galdadex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class AppContent(
    private val store: Store,
    private val coins: SnapshotStateList<Coin>,
    private val screenState: MutableState<String>,
    private val liveOkState: MutableState<Boolean>,
    private val tabState: MutableState<String>,
    private val tradeSymbolState: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // Any value other than "splash", "login" or "signup" shows the main scaffold. The trade
        // callback stores the symbol before it switches the tab to "trade", so the trade tab opens
        // with that symbol.
        when (screenState.value) {
            "splash" -> Splash()
            "login" -> AuthScreen(store, false, { screenState.value = "main" }, { screenState.value = "signup" })
            "signup" -> AuthScreen(store, true, { screenState.value = "main" }, { screenState.value = "login" })
            else -> MainScaffold(
                store,
                coins,
                liveOkState.value,
                tabState.value,
                { tabState.value = it },
                { tradeSymbolState.value = it; tabState.value = "trade" },
                tradeSymbolState.value,
                { store.logout(); screenState.value = "login" },
            )
        }
    }
}
