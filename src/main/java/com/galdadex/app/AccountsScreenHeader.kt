/*
 * Emits the heading for the user's accounts list with fixed 16dp and 8dp gaps, plus a hint line
 * when store.myFunded() returns an empty list.
 */
package com.galdadex.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class AccountsScreenHeader(
    private val store: Store,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(16.dp))
        styledText("My Accounts", 17, txt, FontWeight.Medium, 0, null)
        Spacer(Modifier.height(8.dp))
        // When at least one account exists, nothing follows the second spacer.
        if (store.myFunded().isEmpty()) styledText("No funded account yet. Buy a plan above.", 13, muted, null, 0, null)
    }
}
