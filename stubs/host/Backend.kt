/*
 * Stand-in for the app's backend, which can't be reached here: one small local HTTP server, in
 * memory, that does the work of the calls the app makes. The Firestore REST subset that Fs sends
 * (get, list with pageSize, runQuery with one EQUAL filter, PATCH with and without updateMask,
 * bearer token checked), the identity service's password sign-up and sign-in with their error
 * codes, the token service's refresh-token exchange, and a market feed (24h ticker, klines) of
 * prices that the server moves itself as time passes. Run: Backend [port], default 8765.
 */
package com.galdadex.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import kotlin.math.sqrt
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

object Backend {
    private const val DOCS = "/documents"
    private const val TOKEN_LIFE = 3600L
    private val collections = mutableMapOf<String, MutableMap<String, JSONObject>>()
    private val accounts = mutableMapOf<String, String>()
    private val idTokens = mutableMapOf<String, Pair<String, Long>>()
    private val refreshTokens = mutableMapOf<String, String>()
    private val market = Market()

    fun start(port: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { ex -> ex.use { handle(it) } }
        start()
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val server = start(args.firstOrNull()?.toInt() ?: 8765)
        println("GaldaDex backend stand-in on http://127.0.0.1:${server.address.port}")
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        val query = parseForm(ex.requestURI.rawQuery ?: "")
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val (code, out) = synchronized(this) {
            when {
                path.startsWith("/v1/accounts:") -> identity(path.substringAfter(":"), JSONObject(body.ifBlank { "{}" }))
                path == "/v1/token" -> refresh(parseForm(body))
                path == "/api/v3/ticker/24hr" -> market.ticker(JSONArray(query["symbols"] ?: "[]"))
                // A missing limit gives 48 candles here, where the exchange's klines default to
                // 500, and interval is never read: candles are always 15 minutes.
                path == "/api/v3/klines" -> market.klines(query["symbol"] ?: "", query["limit"]?.toIntOrNull() ?: 48)
                path.contains(DOCS) -> firestore(ex, path.substringBefore(DOCS) + DOCS, path.substringAfter(DOCS), query, body, ex.requestURI.rawQuery ?: "")
                else -> 404 to error(404, "NOT_FOUND")
            }
        }
        val bytes = out.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun error(code: Int, message: String) = JSONObject().put("error", JSONObject().put("code", code).put("message", message))

    private fun parseForm(s: String): Map<String, String> = s.split("&").filter { it.contains("=") }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun hash(pass: String) = MessageDigest.getInstance("SHA-256").digest(pass.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun session(email: String): JSONObject {
        val id = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        idTokens[id] = email to System.currentTimeMillis() + TOKEN_LIFE * 1000
        refreshTokens[refresh] = email
        // idToken is a random UUID checked against this map, not a signed token as Firebase
        // issues, and localId is cut from the email's hash, so it depends only on the email,
        // unlike Firebase's assigned uid.
        return JSONObject().put("idToken", id).put("refreshToken", refresh).put("email", email).put("expiresIn", "$TOKEN_LIFE").put("localId", hash(email).take(28))
    }

    private fun identity(op: String, req: JSONObject): Pair<Int, Any> {
        val email = req.optString("email").trim().lowercase()
        val pass = req.optString("password")
        val problem = when {
            email.isBlank() -> "MISSING_EMAIL"
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> "INVALID_EMAIL"
            pass.isEmpty() -> "MISSING_PASSWORD"
            op == "signUp" && email in accounts -> "EMAIL_EXISTS"
            op == "signUp" && pass.length < 6 -> "WEAK_PASSWORD : Password should be at least 6 characters"
            op == "signInWithPassword" && email !in accounts -> "EMAIL_NOT_FOUND"
            op == "signInWithPassword" && accounts[email] != hash(pass) -> "INVALID_PASSWORD"
            op != "signUp" && op != "signInWithPassword" -> return 404 to error(404, "NOT_FOUND")
            else -> null
        }
        if (problem != null) return 400 to error(400, problem)
        if (op == "signUp") accounts[email] = hash(pass)
        return 200 to session(email)
    }

    private fun refresh(form: Map<String, String>): Pair<Int, Any> {
        val email = refreshTokens[form["refresh_token"] ?: ""]
        if (form["grant_type"] != "refresh_token" || email == null) return 400 to error(400, "INVALID_REFRESH_TOKEN")
        val s = session(email)
        refreshTokens.remove(form["refresh_token"])
        return 200 to JSONObject().put("id_token", s.getString("idToken")).put("refresh_token", s.getString("refreshToken"))
            .put("expires_in", "$TOKEN_LIFE").put("user_id", s.getString("localId"))
    }

    private fun firestore(ex: HttpExchange, root: String, rest: String, query: Map<String, String>, body: String, rawQuery: String): Pair<Int, Any> {
        val bearer = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ") ?: ""
        val session = idTokens[bearer]
        if (session == null || session.second < System.currentTimeMillis()) return 401 to error(401, "UNAUTHENTICATED")
        val name = root.removePrefix("/v1/")
        fun doc(col: String, id: String, fields: JSONObject) = JSONObject().put("name", "$name/$col/$id").put("fields", fields)
        if (rest == ":runQuery" && ex.requestMethod == "POST") {
            val q = JSONObject(body).getJSONObject("structuredQuery")
            val col = q.getJSONArray("from").getJSONObject(0).getString("collectionId")
            val filter = q.optJSONObject("where")?.optJSONObject("fieldFilter")
            val field = filter?.getJSONObject("field")?.getString("fieldPath")
            val out = JSONArray()
            // Any op is matched as EQUAL on a top-level field by comparing JSON text, so
            // integerValue 1 never matches doubleValue 1.0, which Firestore counts as equal.
            collections[col].orEmpty().filter { (_, f) -> filter == null || f.optJSONObject(field ?: "")?.toString() == filter.getJSONObject("value").toString() }
                .entries.take(q.optInt("limit", Int.MAX_VALUE)).forEach { out.put(JSONObject().put("document", doc(col, it.key, it.value))) }
            // readTime is a millisecond number and is sent only on an empty answer; Firestore puts
            // a timestamp string on every result.
            if (out.length() == 0) out.put(JSONObject().put("readTime", System.currentTimeMillis()))
            return 200 to out
        }
        val parts = rest.trim('/').split("/").map { URLDecoder.decode(it, "UTF-8") }
        val col = parts[0]
        val docs = collections.getOrPut(col) { linkedMapOf() }
        return when {
            parts.size == 1 && ex.requestMethod == "GET" -> {
                val list = JSONArray()
                docs.entries.take(query["pageSize"]?.toIntOrNull() ?: 300).forEach { list.put(doc(col, it.key, it.value)) }
                // No nextPageToken is ever sent, so documents past pageSize cannot be listed,
                // while Firestore pages on with a token.
                200 to (if (list.length() == 0) JSONObject() else JSONObject().put("documents", list))
            }
            parts.size == 2 && ex.requestMethod == "GET" -> docs[parts[1]]?.let { 200 to doc(col, parts[1], it) } ?: (404 to error(404, "NOT_FOUND"))
            parts.size == 2 && ex.requestMethod == "PATCH" -> {
                val given = JSONObject(body).optJSONObject("fields") ?: JSONObject()
                val mask = rawQuery.split("&").filter { it.startsWith("updateMask.fieldPaths=") }.map { URLDecoder.decode(it.substringAfter("="), "UTF-8") }
                val fields = if (mask.isEmpty()) given else (docs[parts[1]] ?: JSONObject()).also { old ->
                    for (k in mask) if (given.has(k)) old.put(k, given.get(k)) else old.remove(k)
                }
                docs[parts[1]] = fields
                // Documents carry no createTime or updateTime, both of which Firestore adds.
                200 to doc(col, parts[1], fields)
            }
            else -> 400 to error(400, "INVALID_ARGUMENT")
        }
    }

    /** Prices that take a random step every ten seconds, with a day of history made at start. */
    private class Market {
        private val step = 10_000L
        private val start = mapOf("BTC" to 65000.0, "ETH" to 3200.0, "BNB" to 580.0, "SOL" to 150.0, "XRP" to 0.55, "ADA" to 0.45, "DOGE" to 0.12)
        private val history = start.mapValues { ArrayList<Double>() }
        private var first = System.currentTimeMillis() / step * step - 24 * 3600_000L
        private val rnd = Random(System.nanoTime())

        private fun advance() {
            val due = ((System.currentTimeMillis() - first) / step + 1).toInt()
            for ((sym, h) in history) while (h.size < due) {
                val last = h.lastOrNull() ?: start.getValue(sym)
                h.add(last * (1 + (rnd.nextDouble() - 0.5) * 0.0016 * sqrt(3.0)))
            }
        }

        private fun series(symbol: String): List<Double>? { advance(); return history[symbol.removeSuffix("USDT")] }

        fun ticker(symbols: JSONArray): Pair<Int, Any> {
            val out = JSONArray()
            for (i in 0 until symbols.length()) {
                val h = series(symbols.getString(i)) ?: return 400 to JSONObject().put("code", -1121).put("msg", "Invalid symbol.")
                val dayAgo = h[maxOf(0, h.size - 1 - (24 * 3600_000L / step).toInt())]
                // Only lastPrice and priceChangePercent are sent, of the many fields in the
                // exchange's 24h ticker.
                out.put(JSONObject().put("symbol", symbols.getString(i)).put("lastPrice", "%.6f".format(h.last()))
                    .put("priceChangePercent", "%.3f".format((h.last() - dayAgo) / dayAgo * 100)))
            }
            return 200 to out
        }

        fun klines(symbol: String, limit: Int): Pair<Int, Any> {
            val h = series(symbol) ?: return 400 to JSONObject().put("code", -1121).put("msg", "Invalid symbol.")
            val per = (15 * 60_000L / step).toInt()
            val out = JSONArray()
            val lastBucket = (h.size - 1) / per
            for (b in maxOf(0, lastBucket - limit + 1)..lastBucket) {
                val c = h.subList(b * per, minOf(h.size, (b + 1) * per))
                val open = first + b * per * step
                // Each kline has seven fields, with a volume of 0, where the exchange's klines
                // have twelve.
                out.put(JSONArray().put(open).put("%.6f".format(c.first())).put("%.6f".format(c.max())).put("%.6f".format(c.min()))
                    .put("%.6f".format(c.last())).put("0").put(open + per * step - 1))
            }
            return 200 to out
        }
    }
}
