package com.galdadex.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun completeAuth(email: String, signup: Boolean, ctx: Context, store: Store, onDone: () -> Unit, passState: MutableState<String>, busyState: MutableState<Boolean>, nameState: MutableState<String>, rememberState: MutableState<Boolean>) {
    val r = firebaseAuth(email, passState.value, signup)
    if (r.idToken.isBlank()) { busyState.value = false; toast(ctx, r.error); return }
    store.setSession(r.email.ifBlank { email }, r.idToken, r.refreshToken, r.expiresIn)
    // Ensure user doc exists
    withContext(Dispatchers.IO) {
        val ex = Fs.get("users", store.sessionEmail, store.idToken)
        if (ex == null) {
            Fs.put("users", store.sessionEmail, mapOf("email" to store.sessionEmail, "name" to (nameState.value.ifBlank { store.sessionEmail.substringBefore("@", store.sessionEmail) }), "wallet" to 0.0, "role" to (if (store.isAdmin()) "admin" else "user"), "createdAt" to System.currentTimeMillis()), store.idToken)
        } else if (signup && nameState.value.isNotBlank()) {
            Fs.patch("users", store.sessionEmail, mapOf("name" to nameState.value), store.idToken)
        }
    }
    store.syncOnce()
    store.getPrefs().edit().putBoolean("remember", rememberState.value).putString("rememberEmail", if (rememberState.value) email else "")
        .putString("rememberPass", if (rememberState.value) passState.value else "").apply()
    busyState.value = false; onDone()
}
