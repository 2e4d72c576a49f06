/*
 * Finishes sign-in or sign-up. It authenticates with the entered password, makes sure a user
 * document exists, then starts the store session, syncs once and saves the remember-me preference.
 * The busy flag is cleared on both the failure and the success path.
 */
package com.galdadex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun completeAuth(email: String, signup: Boolean, ctx: Context, store: Store, onDone: () -> Unit, passState: MutableState<String>, busyState: MutableState<Boolean>, nameState: MutableState<String>, rememberState: MutableState<Boolean>) {
    val r = firebaseAuth(email, passState.value, signup)
    // A blank id token counts as failure. The returned error is shown and onDone is not called.
    if (r.idToken.isBlank()) { busyState.value = false; toast(ctx, r.error); return }
    val em = r.email.ifBlank { email }
    // Ensure user doc exists before setSession starts the sync, which would create it under the email's prefix
    withContext(Dispatchers.IO) {
        val ex = Fs.get("users", em, r.idToken)
        if (ex == null) {
            Fs.put("users", em, mapOf("email" to em, "name" to (nameState.value.ifBlank { em.substringBefore("@", em) }), "wallet" to 0.0, "role" to (if (em == ADMIN_EMAIL) "admin" else "user"), "createdAt" to System.currentTimeMillis()), r.idToken)
        } else if (signup && nameState.value.isNotBlank()) {
            Fs.patch("users", em, mapOf("name" to nameState.value), r.idToken)
        }
    }
    store.setSession(em, r.idToken, r.refreshToken, r.expiresIn)
    store.syncOnce()
    // Any saved password is removed. The email is kept only while remember is on.
    store.getPrefs().edit().putBoolean("remember", rememberState.value).putString("rememberEmail", if (rememberState.value) email else "")
        .remove("rememberPass").apply()
    busyState.value = false; onDone()
}
