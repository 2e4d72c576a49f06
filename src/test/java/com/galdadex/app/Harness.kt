package com.galdadex.app

import android.os.Looper
import com.galdadex.stubs.Backend
import com.galdadex.stubs.allowPatch
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
}
