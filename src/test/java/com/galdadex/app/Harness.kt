package com.galdadex.app

import android.os.Looper
import com.galdadex.stubs.Backend
import com.galdadex.stubs.allowPatch
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.random.Random

/** Starts the backend stand-in once per sandbox and points the app at it. */
object Harness {
    val base: String by lazy { "http://127.0.0.1:" + Backend.start(0).address.port }

    fun store(): Store {
        allowPatch()
        System.setProperty("galdadex.server", base)
        return Store(RuntimeEnvironment.getApplication())
    }

    fun email(name: String) = "$name${Random.nextInt(1_000_000)}@test.example"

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
