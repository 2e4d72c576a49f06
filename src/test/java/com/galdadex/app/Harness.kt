package com.galdadex.app

import android.os.Looper
import com.galdadex.stubs.Backend
import com.galdadex.stubs.allowPatch
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import kotlin.random.Random
import kotlinx.coroutines.runBlocking

/** Starts the backend stand-in once per sandbox and points the app at it. */
object Harness {
    val base: String by lazy { "http://127.0.0.1:" + Backend.start(0).address.port }

    fun store(): Store {
        allowPatch()
        System.setProperty("galdadex.server", base)
        return Store(RuntimeEnvironment.getApplication())
    }

    fun email(name: String) = "$name${Random.nextInt(1_000_000)}@test.example"

    /** Signs the store in as email (signing up first when it is new) and syncs it once. */
    fun login(store: Store, email: String): Store {
        val r = runBlocking { firebaseAuth(email, "secret1", true).takeIf { it.idToken.isNotBlank() } ?: firebaseAuth(email, "secret1", false) }
        store.setSession(r.email, r.idToken, r.refreshToken, r.expiresIn)
        return sync(store)
    }

    /** One sync after any running one, so that its result is in. */
    fun sync(store: Store): Store {
        until { !store.syncing }
        runBlocking { store.syncOnce() }
        return store
    }

    /** Runs a Store write and returns the message that its callback gives. */
    fun call(write: ((Boolean, String) -> Unit) -> Unit): String {
        var message: String? = null
        write { _, m -> message = m }
        until { message != null }
        return message!!
    }

    /** Runs the main looper until cond holds. */
    fun until(cond: () -> Boolean) {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * Runs block with the app's requests going through a proxy to the stand-in that drops, with no
     * answer, each request of the method whose path holds path, as a lost connection would.
     */
    fun <T> unreachable(method: String, path: String, block: () -> T): T {
        val proxy = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        proxy.createContext("/") { ex ->
            val body = ex.requestBody.readBytes()
            if (ex.requestMethod == method && ex.requestURI.path.contains(path)) return@createContext ex.close()
            val c = URL(base + ex.requestURI).openConnection() as HttpURLConnection
            c.requestMethod = ex.requestMethod
            for (h in listOf("Authorization", "Content-Type")) ex.requestHeaders.getFirst(h)?.let { c.setRequestProperty(h, it) }
            if (body.isNotEmpty()) { c.doOutput = true; c.outputStream.use { it.write(body) } }
            val answer = ((if (c.responseCode < 400) c.inputStream else c.errorStream)?.use { it.readBytes() }) ?: ByteArray(0)
            ex.sendResponseHeaders(c.responseCode, if (answer.isEmpty()) -1 else answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        proxy.start()
        System.setProperty("galdadex.server", "http://127.0.0.1:${proxy.address.port}")
        try { return block() } finally { System.setProperty("galdadex.server", base); proxy.stop(0) }
    }
}
