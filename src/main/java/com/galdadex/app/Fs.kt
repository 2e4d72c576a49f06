/*
 * Talks to Firestore's REST documents API over HttpURLConnection, authenticating every call with a
 * bearer token passed in by the caller. Writes turn plain Kotlin values into Firestore's
 * typed-value JSON. Reads turn responses back into Doc objects holding an id and a field map.
 * Every request goes through req, and failures come back as null, false or -1 rather than as
 * exceptions.
 */
package com.galdadex.app

import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

object Fs {
    private fun base() = "https://firestore.googleapis.com/v1/projects/YOUR_PROJECT_ID/databases/(default)/documents"
    /**
     * URLEncoder does form encoding, which turns spaces into '+', and a '+' in a URL path is read
     * literally, so it is rewritten as %20; for example "a b" becomes "a%20b".
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8").replace("+", "%20")

    /**
     * Returns the status code and the body text; any exception, such as a timeout or no network,
     * yields -1 to null, and an error response with no error stream yields a null body.
     */
    private fun req(method: String, url: String, token: String, body: String?): Pair<Int, String?> {
        try {
            val c = URL(serverUrl(url)).openConnection() as HttpURLConnection
            c.requestMethod = method
            c.connectTimeout = 10000
            c.readTimeout = 15000
            c.setRequestProperty("Authorization", "Bearer $token")
            c.setRequestProperty("Content-Type", "application/json")
            if (body != null) { c.doOutput = true; OutputStreamWriter(c.outputStream, "UTF-8").use { it.write(body) } }
            val code = c.responseCode
            val stream = if (code in 200..299) c.inputStream else c.errorStream
            val txt = stream?.let { InputStreamReader(it, Charsets.UTF_8).buffered().use { r -> r.readText() } }
            return code to txt
        } catch (e: Exception) { return -1 to null }
    }

    // ---- value encoding (simple) ----
    private fun value(v: Any?): JSONObject = when (v) {
        // Ints and Longs are sent as decimal strings because the integerValue wire form is a
        // string; any other type, such as Float or a map, is sent as its toString() text.
        null -> JSONObject().put("nullValue", JSONObject.NULL)
        is Boolean -> JSONObject().put("booleanValue", v)
        is Int -> JSONObject().put("integerValue", v.toString())
        is Long -> JSONObject().put("integerValue", v.toString())
        is Double -> JSONObject().put("doubleValue", v)
        else -> JSONObject().put("stringValue", v.toString())
    }
    /**
     * Nests each encoded value under a top-level "fields" object, the body shape Firestore expects
     * for a document write.
     */
    private fun fieldsJson(fields: Map<String, Any?>): JSONObject {
        val o = JSONObject()
        for ((k, v) in fields) o.put(k, value(v))
        return JSONObject().put("fields", o)
    }

    // ---- decode ----
    private fun decode(o: JSONObject): Any? = when {
        // Integers come back as Long, and unparsable ones as 0L; unhandled types such as arrays,
        // maps or timestamps decode to null, the same as an explicit nullValue.
        o.has("stringValue") -> o.optString("stringValue")
        o.has("booleanValue") -> o.optBoolean("booleanValue")
        o.has("integerValue") -> o.optString("integerValue").toLongOrNull() ?: 0L
        o.has("doubleValue") -> o.optDouble("doubleValue")
        o.has("nullValue") -> null
        else -> null
    }
    data class Doc(val id: String, val fields: Map<String, Any?>)
    private fun parseDoc(o: JSONObject): Doc {
        val name = o.optString("name")
        /**
         * The resource name is the full document path, so its last segment is the document id.
         */
        val id = name.substringAfterLast("/")
        val f = o.optJSONObject("fields")
        val map = mutableMapOf<String, Any?>()
        if (f != null) {
            val keys = f.keys()
            // A field whose value is not a JSON object is decoded from an empty object and becomes
            // null.
            while (keys.hasNext()) { val k = keys.next(); map[k] = decode(f.optJSONObject(k) ?: JSONObject()) }
        }
        return Doc(id, map)
    }

    // ---- operations ----
    fun get(collection: String, id: String, token: String): Doc? {
        // Any non-200 status, including not-found, and any unparsable body both give null.
        val (code, txt) = req("GET", "${base()}/$collection/${enc(id)}", token, null)
        return if (code == 200 && txt != null) try { parseDoc(JSONObject(txt)) } catch (e: Exception) { null } else null
    }
    /**
     * Lets a caller tell a 404 apart from a network failure, which gives -1.
     */
    fun getCode(collection: String, id: String, token: String): Int =
        req("GET", "${base()}/$collection/${enc(id)}", token, null).first

    fun list(collection: String, token: String, limit: Int = 300): List<Doc>? {
        val (code, txt) = req("GET", "${base()}/$collection?pageSize=$limit", token, null)
        if (code != 200 || txt == null) return null
        return try {
            // Only one page of at most limit documents is read, and an empty collection has no
            // "documents" key, so it yields an empty list.
            val arr = JSONObject(txt).optJSONArray("documents") ?: JSONArray()
            (0 until arr.length()).map { parseDoc(arr.getJSONObject(it)) }
        } catch (e: Exception) { null }
    }
    /**
     * The filter value is always a stringValue, so it matches only fields stored as strings.
     */
    fun queryEq(collection: String, field: String, value: String, token: String, limit: Int = 300): List<Doc>? {
        val body = JSONObject().put("structuredQuery", JSONObject()
            .put("from", JSONArray().put(JSONObject().put("collectionId", collection)))
            .put("where", JSONObject().put("fieldFilter", JSONObject()
                .put("field", JSONObject().put("fieldPath", field))
                .put("op", "EQUAL")
                .put("value", JSONObject().put("stringValue", value))))
            .put("limit", limit))
        val (code, txt) = req("POST", "${base()}:runQuery", token, body.toString())
        if (code != 200 || txt == null) return null
        return try {
            val arr = JSONArray(txt)
            val out = mutableListOf<Doc>()
            for (i in 0 until arr.length()) {
                // runQuery answers with an array in which some entries carry no document, such as
                // one that has only readTime, so those entries are skipped.
                val d = arr.getJSONObject(i).optJSONObject("document") ?: continue
                out.add(parseDoc(d))
            }
            out
        } catch (e: Exception) { null }
    }
    /**
     * A PATCH without an updateMask replaces the whole document, dropping any field not in the
     * map, and creates the document if it is absent.
     */
    fun put(collection: String, id: String, fields: Map<String, Any?>, token: String): Boolean {
        val (code, _) = req("PATCH", "${base()}/$collection/${enc(id)}", token, fieldsJson(fields).toString())
        return code in 200..299
    }
    fun patch(collection: String, id: String, fields: Map<String, Any?>, token: String): Boolean {
        // For keys a and b this builds "updateMask.fieldPaths=a&updateMask.fieldPaths=b", so only
        // those fields are written and all others are kept.
        val mask = fields.keys.joinToString("&") { "updateMask.fieldPaths=${enc(it)}" }
        val (code, _) = req("PATCH", "${base()}/$collection/${enc(id)}?$mask", token, fieldsJson(fields).toString())
        return code in 200..299
    }
}
