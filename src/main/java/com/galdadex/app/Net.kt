/*
 * HTTP helpers for the market feed, the token service and the identity service. Every URL goes
 * through serverUrl, so the system property galdadex.server (for example http://127.0.0.1:8765)
 * sends all requests to that base with their path and query kept; unset, the URLs stay as given.
 */
package com.galdadex.app

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

const val ADMIN_EMAIL = "admin@galdadex.com"

fun serverUrl(url: String): String {
    val base = System.getProperty("galdadex.server")?.takeIf { it.isNotBlank() } ?: return url
    return base.trimEnd('/') + URL(url).file
}

/** Sends the request and returns the body of any answer, or null when no answer came. */
private fun send(url: String, contentType: String?, body: String?): Pair<Int, String?> = try {
    val c = URL(serverUrl(url)).openConnection() as HttpURLConnection
    c.connectTimeout = 10000
    c.readTimeout = 15000
    if (body != null) {
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", contentType)
        c.outputStream.use { it.write(body.toByteArray()) }
    }
    val code = c.responseCode
    code to (if (code in 200..299) c.inputStream else c.errorStream)?.use { it.bufferedReader().readText() }
} catch (_: Exception) { -1 to null }

/** The body of a successful GET, or null. */
fun httpGet(url: String): String? = send(url, null, null).let { if (it.first in 200..299) it.second else null }

/** POSTs a form and returns the answer's body, error bodies included, or null with no answer. */
fun httpForm(url: String, form: String): String? = send(url, "application/x-www-form-urlencoded", form).second

class AuthResult(val idToken: String, val error: String, val email: String, val refreshToken: String, val expiresIn: Long)

/** Signs up or signs in with email and password; a failure has a blank idToken and a readable error. */
suspend fun firebaseAuth(email: String, pass: String, signup: Boolean): AuthResult = withContext(Dispatchers.IO) {
    val op = if (signup) "signUp" else "signInWithPassword"
    val body = JSONObject().put("email", email.trim()).put("password", pass).put("returnSecureToken", true)
    val (_, txt) = send("https://identitytoolkit.googleapis.com/v1/accounts:$op?key=YOUR_FIREBASE_API_KEY", "application/json", body.toString())
    val o = try { JSONObject(txt ?: "") } catch (_: Exception) { JSONObject() }
    val code = o.optJSONObject("error")?.optString("message") ?: ""
    val error = when {
        txt == null -> "Network error. Check your connection."
        code.startsWith("EMAIL_EXISTS") -> "This email is already registered. Log in instead."
        code.startsWith("WEAK_PASSWORD") -> "Password should be at least 6 characters."
        code.startsWith("EMAIL_NOT_FOUND") -> "No account with this email. Sign up first."
        code.startsWith("INVALID_PASSWORD") || code.startsWith("INVALID_LOGIN_CREDENTIALS") -> "Wrong email or password."
        code.startsWith("INVALID_EMAIL") -> "Enter a valid email."
        code.startsWith("MISSING_PASSWORD") -> "Enter a password."
        code.startsWith("TOO_MANY_ATTEMPTS") -> "Too many attempts. Try again later."
        else -> code.ifBlank { "Login failed" }
    }
    AuthResult(o.optString("idToken"), error, o.optString("email"), o.optString("refreshToken"), o.optString("expiresIn").toLongOrNull() ?: 3600L)
}
