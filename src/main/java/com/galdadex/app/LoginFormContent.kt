/*
 * Renders the funded-account login form as a lazy-list item: two fields bound to loginEmail and
 * loginPass, then a button that looks up a matching account in store.funded. Field edits write
 * straight into the shared MutableStates, and the click handler reads them only when pressed, so
 * the remembered lambda always sees the current input.
 */
package com.galdadex.app

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlin.Unit
import kotlin.jvm.functions.Function3

class LoginFormContent(
    private val store: Store,
    private val ctx: Context,
    private val setTab: (String) -> Unit,
    private val loginEmail: MutableState<String>,
    private val loginPass: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(18.dp)); T("Log in to Funded Account", 17, txt,
            FontWeight.Medium); T("Enter the email and password you received after buying.", 12, muted)
        Spacer(Modifier.height(10.dp))
        Field(loginEmail.value, { loginEmail.value = it }, "Funded account email")
        Spacer(Modifier.height(10.dp))
        Field(loginPass.value, { loginPass.value = it },
            "Funded account password", true)
        Spacer(Modifier.height(12.dp))
        val onLogin = remember(store, ctx, setTab) {
            { logInFunded(store, ctx, setTab, loginEmail, loginPass) }
        }
        YellowBtn("Log In & Trade", onClick = onLogin)
        Spacer(Modifier.height(24.dp))
    }

    private fun logInFunded(
        store: Store,
        ctx: Context,
        setTab: (String) -> Unit,
        loginEmail: MutableState<String>,
        loginPass: MutableState<String>
    ) {
        val account = store.funded.firstOrNull {
            // The email matches ignoring case after the typed value is trimmed, but the password
            // must match exactly and is not trimmed, so a trailing space makes it fail.
            it.email.equals(loginEmail.value.trim(), true) && it.password == loginPass.value
        }
        // Checks run in order and stop at the first that applies, so an unsold account reports
        // "not sold" before any ownership check, and another user's closed account reports
        // ownership rather than closure; admins skip only the owner check.
        if (account == null) toast(ctx, "Wrong funded account email or password")
        else if (account.status == "Available") toast(ctx, "This account is not sold yet")
        else if (account.owner != store.sessionEmail && !store.isAdmin()) toast(ctx, "This account belongs to another user")
        else if (account.status == "Closed") toast(ctx, "This account is closed")
        else {
            // On success, marks the account as active and saves the store before showing the toast
            // and switching to the trade tab.
            store.activeFundedId = account.id
            store.save()
            toast(ctx, "Logged in to funded account")
            setTab("trade")
        }
    }
}
