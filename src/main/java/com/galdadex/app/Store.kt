/*
 * Holds the app's shared state as Compose-observable lists and values, keeps it as one JSON cache
 * in SharedPreferences, and keeps it in step with a remote backend. On construction, load()
 * restores the session email, refresh token and pending funded changes, and it restores the cached
 * records only when the cache belongs to the current email. setSession() or restoreSession() start
 * a single repeating loop that refreshes the ID token through ensureToken() and replaces each
 * local list for which the fetch returned a non-null list. Customer and admin writes go through
 * runWrite(), which checks the token, runs the block on the IO dispatcher, and syncs after a
 * success before it reports back. Funded balance and status edits wait in pendingFunded and
 * override fetched values while they wait.
 */
package com.galdadex.app

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder
import kotlin.random.Random

/**
 * Uses the Context only to open the private preferences file; all other state lives in the
 * properties below and is rebuilt by load().
 */
class Store(ctx: Context) {
    private val prefs = ctx.getSharedPreferences("galdadex", Context.MODE_PRIVATE)

    /**
     * These are Compose snapshot lists, so the UI that reads them recomposes when load or sync
     * refills them; the shown code clears and refills them in place rather than assigning new
     * lists.
     */
    var plans = mutableStateListOf<Plan>()
    var funded = mutableStateListOf<Funded>()
    var orders = mutableStateListOf<Order>()
    var withdraws = mutableStateListOf<Withdraw>()
    var txs = mutableStateListOf<Tx>()
    var users = mutableStateListOf<UserRec>()
    /**
     * The open position, if any; syncOnce sets it from the server JSON and pushPosition sends the
     * local value back.
     */
    var position by mutableStateOf<Position?>(null)

    /**
     * Empty means logged out; isAdmin, me, myFunded and the sync loop all depend on this value.
     */
    var sessionEmail by mutableStateOf("")
    var activeFundedId by mutableStateOf("")
    /**
     * True only after a sync pass in which at least one collection came back non-null; a missing
     * token or any exception sets it back to false.
     */
    var syncOk by mutableStateOf(false)
    /**
     * Guards against overlapping syncOnce calls from the loop, runWrite and repeated startSync
     * calls.
     */
    var syncing by mutableStateOf(false)

    /**
     * The short-lived bearer token is kept in memory only, while save() keeps refreshToken in
     * preferences; tokenExpiry is in epoch milliseconds.
     */
    var idToken = ""
    var refreshToken = ""
    var tokenExpiry = 0L
    /**
     * Holds the last position JSON seen or pushed, so syncOnce rebuilds position only when the
     * fetched copy differs; pushPosition sets it first so that the same JSON coming back is not
     * treated as a change.
     */
    private var lastPositionJson = ""
    private var syncStarted = false
    /**
     * Set by ensureToken when the refresh request got no response at all, which lets
     * restoreSession tell an offline failure apart from a rejected token.
     */
    private var tokenUnanswered = false
    /**
     * Maps a funded id to a (balance, status) pair that waits to be sent; save() stores it, load()
     * reads it back, and syncOnce lays it over fetched docs; in this class entries are only added,
     * or cleared on logout.
     */
    internal val pendingFunded = mutableMapOf<String, Pair<Double, String>>()

    /**
     * Uses the Main dispatcher so state changes happen on the UI thread; the SupervisorJob keeps
     * one failed launch from cancelling the sync loop or other writes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun getPrefs() = prefs
    /**
     * Builds the id from the current millis in base 36 followed by a random number from 1000 to
     * 9998; for example, 1000 ms gives "rs", which with a draw of 4821 becomes "rs4821".
     */
    fun id() = System.currentTimeMillis().toString(36) + Random.nextInt(1000, 9999)
    /**
     * Exact, case-sensitive comparison against ADMIN_EMAIL.
     */
    fun isAdmin() = sessionEmail == ADMIN_EMAIL
    fun me() = users.find { it.email == sessionEmail }
    fun plan(id: String) = plans.find { it.id == id }
    /**
     * Returns a new filtered list rather than a live view of funded.
     */
    fun myFunded() = funded.filter { it.owner == sessionEmail }
    /**
     * Null when activeFundedId is empty or no loaded account has that id.
     */
    fun activeFunded() = funded.find { it.id == activeFundedId }

    /**
     * Fallback plans for when neither the cache nor the server supplies any; they are already in
     * ascending price order, which matches the sort syncOnce applies.
     */
    fun defaultPlans() = listOf(
        Plan("p1", 10.0, 100.0),
        Plan("p2", 25.0, 300.0),
        Plan("p3", 50.0, 700.0),
        Plan("p4", 100.0, 1500.0)
    )

    /**
     * Loading here lets the UI show cached data before the first sync finishes.
     */
    init { load() }

    fun load() {
        // One-time step: the first time the flag is absent, the "data" key is removed and the flag
        // is set, so later starts skip this.
        if (!prefs.getBoolean("syncV2", false)) {
            prefs.edit().remove("data").putBoolean("syncV2", true).apply()
        }
        refreshToken = prefs.getString("refreshToken", "") ?: ""
        sessionEmail = prefs.getString("sessionEmail", "") ?: ""
        activeFundedId = prefs.getString("activeFunded", "") ?: ""
        // A parse error stops loading at that point and keeps whatever was already added; default
        // plans still fill in below if no plans loaded.
        try {
            prefs.getString("pendingFunded", null)?.let {
                val pending = JSONObject(it)
                for (key in pending.keys()) {
                    val o = pending.getJSONObject(key)
                    // An entry without a status gets "Active".
                    pendingFunded[key] = (o.getDouble("balance") to o.optString("status", "Active"))
                }
            }
            prefs.getString("cache", null)?.let {
                val o = JSONObject(it)
                // The cache is used only when it was written for the same non-blank email, so
                // after an account switch or logout, one user's cached records are never loaded
                // for another.
                if (o.optString("owner") == sessionEmail && sessionEmail.isNotBlank()) {
                    o.optJSONArray("plans")?.let { a ->
                        for (i in 0 until a.length()) {
                            val e = a.getJSONObject(i)
                            plans.add(Plan(e.getString("id"), e.getDouble("price"), e.getDouble("funded"), e.optBoolean("active", true)))
                        }
                    }
                    o.optJSONArray("funded")?.let { a ->
                        for (i in 0 until a.length()) {
                            val e = a.getJSONObject(i)
                            funded.add(Funded(e.getString("id"), e.getString("planId"), e.getString("email"), e.getString("password"), e.getDouble("balance"), e.getDouble("start"), e.optString("status", "Available"), e.optString("owner", "")))
                        }
                    }
                    o.optJSONArray("orders")?.let { a ->
                        for (i in 0 until a.length()) {
                            val e = a.getJSONObject(i)
                            orders.add(Order(e.getString("id"), e.getString("user"), e.getString("planId"), e.getDouble("amount"), e.optString("status", "Pending"), e.optLong("time"), e.optString("txid", ""), e.optBoolean("payFromWallet"), e.optString("fundedId", "")))
                        }
                    }
                    o.optJSONArray("withdraws")?.let { a ->
                        for (i in 0 until a.length()) {
                            val e = a.getJSONObject(i)
                            withdraws.add(Withdraw(e.getString("id"), e.getString("user"), e.getDouble("amount"), e.optString("wallet", ""), e.optString("status", "Pending"), e.optLong("time"), e.optString("source", "Wallet"), e.optString("fundedId", "")))
                        }
                    }
                    o.optJSONArray("txs")?.let { a ->
                        for (i in 0 until a.length()) {
                            val e = a.getJSONObject(i)
                            txs.add(Tx(e.getString("id"), e.getString("user"), e.getString("title"), e.getDouble("amount"), e.optLong("time")))
                        }
                    }
                    o.optJSONArray("users")?.let { a ->
                        for (i in 0 until a.length()) {
                            val e = a.getJSONObject(i)
                            // The third field is always left empty here, and save() writes nothing
                            // for it.
                            users.add(UserRec(e.getString("email"), e.optString("name", ""), "", e.optDouble("wallet", 0.0)))
                        }
                    }
                }
            }
        } catch (_: Exception) {}

        // Covers a blank session, a cache written for another owner, a missing plans array, and a
        // parse failure before any plans were read.
        if (plans.isEmpty()) plans.addAll(defaultPlans())
    }

    /**
     * Writes the whole state in one apply(), so the cache, session email, active funded id,
     * refresh token and pending map are stored together; apply() writes to disk asynchronously.
     */
    fun save() {
        val o = JSONObject()
        o.put("owner", sessionEmail)
        o.put("plans", JSONArray(plans.map { JSONObject(mapOf("id" to it.id, "price" to it.price, "funded" to it.funded, "active" to it.active)) }))
        o.put("funded", JSONArray(funded.map { JSONObject(mapOf("id" to it.id, "planId" to it.planId, "email" to it.email, "password" to it.password, "balance" to it.balance, "start" to it.start, "status" to it.status, "owner" to it.owner)) }))
        o.put("orders", JSONArray(orders.map { JSONObject(mapOf("id" to it.id, "user" to it.user, "planId" to it.planId, "amount" to it.amount, "status" to it.status, "time" to it.time, "txid" to it.txid, "payFromWallet" to it.payFromWallet, "fundedId" to it.fundedId)) }))
        o.put("withdraws", JSONArray(withdraws.map { JSONObject(mapOf("id" to it.id, "user" to it.user, "amount" to it.amount, "wallet" to it.wallet, "status" to it.status, "time" to it.time, "source" to it.source, "fundedId" to it.fundedId)) }))
        o.put("txs", JSONArray(txs.map { JSONObject(mapOf("id" to it.id, "user" to it.user, "title" to it.title, "amount" to it.amount, "time" to it.time)) }))
        o.put("users", JSONArray(users.map { JSONObject(mapOf("email" to it.email, "name" to it.name, "wallet" to it.wallet)) }))
        val pend = JSONObject()
        for ((id, bs) in pendingFunded) pend.put(id, JSONObject(mapOf("balance" to bs.first, "status" to bs.second)))
        prefs.edit().putString("cache", o.toString()).putString("sessionEmail", sessionEmail).putString("activeFunded", activeFundedId).putString("refreshToken", refreshToken).putString("pendingFunded", pend.toString()).apply()
    }

    /**
     * Returns to the logged-out state; the save() at the end writes a new cache with a blank owner
     * and the default plans, which load() then ignores because the session is blank.
     */
    fun logout() {
        sessionEmail = ""
        idToken = ""; refreshToken = ""; tokenExpiry = 0
        position = null; lastPositionJson = ""
        syncOk = false
        plans.clear(); plans.addAll(defaultPlans())
        funded.clear(); orders.clear(); withdraws.clear(); txs.clear(); users.clear(); pendingFunded.clear()
        prefs.edit().remove("cache").apply()
        save()
    }

    // ---- auth / sync ----

    fun setSession(email: String, token: String, refresh: String, expiresInSec: Long) {
        // Switching to a different email drops the previous user's records at once; plans are left
        // unchanged.
        if (sessionEmail != email) {
            funded.clear(); orders.clear(); withdraws.clear(); txs.clear(); users.clear()
            position = null
        }
        sessionEmail = email
        idToken = token
        refreshToken = refresh
        // For example, an expiresInSec of 3600 sets the expiry one hour from now in epoch millis.
        tokenExpiry = System.currentTimeMillis() + expiresInSec * 1000
        save()
        startSync()
    }

    /**
     * Skips the request while the token has more than a minute left: with expiry at T, any call
     * after T − 60 000 ms refreshes. Otherwise it exchanges the refresh token at the Google secure
     * token endpoint on the IO dispatcher.
     */
    suspend fun ensureToken(): Boolean {
        if (idToken.isNotBlank() && System.currentTimeMillis() < tokenExpiry - 60_000) return true
        if (refreshToken.isBlank()) return false
        val res = withContext(Dispatchers.IO) {
            httpForm(
                "https://securetoken.googleapis.com/v1/token?key=YOUR_FIREBASE_API_KEY",
                "grant_type=refresh_token&refresh_token=" + URLEncoder.encode(refreshToken, "UTF-8")
            )
        }
        // A null result means there was no answer, which is different from an error body.
        tokenUnanswered = res == null
        return try {
            // A null result is parsed as an empty string, which throws and lands in the catch as
            // false.
            val o = JSONObject(res ?: "")
            val tok = o.optString("id_token")
            // This return happens inside the try, so an error body yields false and leaves the
            // stored tokens unchanged.
            if (tok.isBlank()) return false
            idToken = tok
            // Keeps the old refresh token if the response carries no new one.
            o.optString("refresh_token").takeIf { it.isNotBlank() }?.let { refreshToken = it }
            // expires_in is read as a string; a missing or non-numeric value falls back to 3600
            // seconds.
            tokenExpiry = System.currentTimeMillis() + (o.optString("expires_in").toLongOrNull() ?: 3600L) * 1000
            save()
            true
        } catch (_: Exception) { false }
    }

    /**
     * Works with the values load() restored; it returns false without any request when there is no
     * stored login.
     */
    suspend fun restoreSession(): Boolean {
        if (sessionEmail.isBlank() || refreshToken.isBlank()) return false
        // With no answer from the token service (offline), the session and cache are kept and the sync retries
        if (!ensureToken() && !tokenUnanswered) { logout(); return false }
        startSync()
        return true
    }

    /**
     * Only the first call starts the loop; later calls just ask for one extra pass, which returns
     * at once if a pass is already running.
     */
    fun startSync() {
        if (syncStarted) { scope.launch { syncOnce() }; return }
        syncStarted = true
        scope.launch {
            while (true) {
                // The loop runs for the Store's lifetime and stays idle while logged out.
                if (sessionEmail.isNotBlank()) syncOnce()
                delay(6000)
            }
        }
    }

    suspend fun syncOnce() {
        if (sessionEmail.isBlank() || syncing) return
        syncing = true
        try {
            // When no token can be obtained, the pass ends here, and the finally block still
            // clears syncing.
            if (!ensureToken()) { syncOk = false; return }
            val token = idToken
            val email = sessionEmail
            val admin = isAdmin()

            // The fetch runs on the IO dispatcher with the email, token and admin flag captured
            // above; only the lists that come back non-null replace local state below.
            val data = withContext(Dispatchers.IO) { syncOnceData(email, token, admin, this@Store) }

            // The session may have changed while the data was loading
            if (sessionEmail != email) return
            var changed = false

            data.plans?.let { docs ->
                changed = true
                // An empty plan list still counts as a change, but the current plans stay, so the
                // defaults survive an empty server collection.
                if (docs.isNotEmpty()) {
                    plans.clear()
                    plans.addAll(docs.map { Plan(it.id, d(it.fields, "price"), d(it.fields, "funded"), b(it.fields, "active", true)) }.sortedBy { it.price })
                }
            }
            data.users?.let { docs ->
                changed = true
                users.clear()
                users.addAll(docs.map { UserRec(s(it.fields, "email", it.id), s(it.fields, "name"), "", d(it.fields, "wallet")) })
            }
            data.funded?.let { docs ->
                changed = true
                val list = docs.map { doc ->
                    val f = Funded(doc.id, s(doc.fields, "planId"), s(doc.fields, "email"), s(doc.fields, "password"), d(doc.fields, "balance"), d(doc.fields, "start"), s(doc.fields, "status", "Available"), s(doc.fields, "owner"))
                    // Local changes not yet confirmed by the server win over the fetched values
                    pendingFunded[f.id]?.let { (bal, st) -> f.balance = bal; f.status = st }
                    f
                }.sortedByDescending { it.id }
                // Kept in descending id order.
                funded.clear(); funded.addAll(list)
            }
            data.orders?.let { docs ->
                changed = true
                orders.clear()
                // Orders, withdraws and txs are each kept newest first by time.
                orders.addAll(docs.map { Order(it.id, s(it.fields, "user"), s(it.fields, "planId"), d(it.fields, "amount"), s(it.fields, "status", "Pending"), l(it.fields, "time"), s(it.fields, "txid"), b(it.fields, "payFromWallet"), s(it.fields, "fundedId")) }.sortedByDescending { it.time })
            }
            data.withdraws?.let { docs ->
                changed = true
                withdraws.clear()
                withdraws.addAll(docs.map { Withdraw(it.id, s(it.fields, "user"), d(it.fields, "amount"), s(it.fields, "wallet"), s(it.fields, "status", "Pending"), l(it.fields, "time"), s(it.fields, "source", "Wallet"), s(it.fields, "fundedId")) }.sortedByDescending { it.time })
            }
            data.txs?.let { docs ->
                changed = true
                txs.clear()
                txs.addAll(docs.map { Tx(it.id, s(it.fields, "user"), s(it.fields, "title"), d(it.fields, "amount"), l(it.fields, "time")) }.sortedByDescending { it.time })
            }
            // An empty string means there is no position; a JSON string that fails to parse also
            // yields null.
            if (data.myPositionJson != lastPositionJson) {
                lastPositionJson = data.myPositionJson
                position = try {
                    if (data.myPositionJson.isNotBlank()) {
                        val o = JSONObject(data.myPositionJson)
                        Position(o.getString("symbol"), o.getString("side"), o.getDouble("entry"), o.getDouble("amount"), o.getString("fundedId"))
                    } else null
                } catch (_: Exception) { null }
                // A position from the server also makes its funded account the active one.
                position?.let { activeFundedId = it.fundedId }
            }
            // True only when at least one collection came back, and only then is the cache
            // rewritten.
            syncOk = changed
            if (changed) save()
            retryPendingFunded()
        } catch (_: Exception) {
            syncOk = false
        } finally {
            syncing = false
        }
    }

    private fun retryPendingFunded() {
        // Copies the map first, so the IO coroutine works on a snapshot while the main thread may
        // still change pendingFunded.
        if (pendingFunded.isEmpty() || idToken.isBlank()) return
        val snap = pendingFunded.toMap()
        val token = idToken
        scope.launch(Dispatchers.IO) { retryPendingFunded(snap, token, this@Store) }
    }

    /**
     * The token check and onResult run on Main. A successful write is followed by a sync before
     * onResult fires, but that sync returns at once if another pass is running.
     */
    private fun runWrite(block: suspend (String) -> Pair<Boolean, String>, onResult: (Boolean, String) -> Unit) {
        scope.launch {
            if (!ensureToken()) { onResult(false, "Session expired. Log in again."); return@launch }
            val r = withContext(Dispatchers.IO) { runWriteBlock(block, this@Store) }
            if (r.first) syncOnce()
            onResult(r.first, r.second)
        }
    }

    // ---- customer writes ----

    fun createOrder(order: Order, onResult: (Boolean, String) -> Unit) {
        runWrite({ token -> createOrderBlock(order, token) }, onResult)
    }

    fun createWithdraw(w: Withdraw, onResult: (Boolean, String) -> Unit) {
        runWrite({ token -> createWithdrawBlock(w, token) }, onResult)
    }

    /**
     * Fire-and-forget: there is no callback, and the new Tx is not added to the local txs list
     * here.
     */
    fun addTxRemote(user: String, title: String, amount: Double) {
        val n = Tx(id(), user, title, amount)
        scope.launch {
            if (!ensureToken()) return@launch
            withContext(Dispatchers.IO) { addTxRemote(n, user, title, amount) }
        }
    }

    /**
     * An absent position is sent as an empty string, which syncOnce reads back as no position. The
     * email is captured before launch, and the cache is saved right away without waiting for the
     * remote write.
     */
    fun pushPosition() {
        val json = position?.let {
            JSONObject(mapOf("symbol" to it.symbol, "side" to it.side, "entry" to it.entry, "amount" to it.amount, "fundedId" to it.fundedId)).toString()
        } ?: ""
        lastPositionJson = json
        val email = sessionEmail
        scope.launch {
            if (!ensureToken() || email.isBlank()) return@launch
            withContext(Dispatchers.IO) { pushPositionBlock(email, json, this@Store) }
        }
        save()
    }

    /**
     * Records the change locally first, so it survives restarts and overrides fetched values until
     * it is sent again.
     */
    fun pushFunded(f: Funded) {
        pendingFunded[f.id] = f.balance to f.status
        save()
        retryPendingFunded()
    }

    // ---- admin writes ----

    fun adminApproveOrder(o: Order, onResult: (Boolean, String) -> Unit) {
        runWrite({ token -> adminApproveOrder(o, token) }, onResult)
    }

    fun adminRejectOrder(o: Order, onResult: (Boolean, String) -> Unit) {
        runWrite({ token -> adminRejectOrder(o, token) }, onResult)
    }

    fun adminMarkWithdrawPaid(w: Withdraw, onResult: (Boolean, String) -> Unit) {
        runWrite({ token -> adminMarkWithdrawPaid(w, token) }, onResult)
    }

    fun adminRejectWithdraw(w: Withdraw, onResult: (Boolean, String) -> Unit) {
        runWrite({ token -> adminRejectWithdraw(w, token) }, onResult)
    }

    fun adminSavePlan(p: Plan, onResult: (Boolean, String) -> Unit) {
        runWrite({ token -> adminSavePlan(p, token) }, onResult)
    }

    fun adminCreateStock(plan: Plan, email: String, pass: String, count: Int, onResult: (Boolean, String) -> Unit) {
        // The block passes these arguments in a different order from this method's parameters,
        // with count first and plan fourth.
        runWrite({ token -> adminCreateStock(count, email, pass, plan, token) }, onResult)
    }

    /**
     * Result of one fetch: a null list leaves the matching local list untouched, while
     * myPositionJson is always compared, with empty meaning no position.
     */
    data class SyncData(
        val plans: List<Fs.Doc>?,
        val users: List<Fs.Doc>?,
        val funded: List<Fs.Doc>?,
        val orders: List<Fs.Doc>?,
        val withdraws: List<Fs.Doc>?,
        val txs: List<Fs.Doc>?,
        val myPositionJson: String
    )
}
