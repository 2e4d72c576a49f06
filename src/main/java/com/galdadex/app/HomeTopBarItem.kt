/*
 * Draws the home list's top bar, whose subtitle joins market and sync status, for example "Live
 * market  •  Syncing...".
 */
package com.galdadex.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class HomeTopBarItem(private val liveOk: Boolean, private val store: Store) {
    @Composable
    operator fun LazyItemScope.invoke() {
            TopBar("GaldaDex", (if (liveOk) "Live market" else "Market") + if (store.syncOk) "  •  Synced" else "  •  Syncing...")
        }
}
