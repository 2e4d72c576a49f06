/*
 * The host's part of the start, standing in for the phone: runs MainActivity in Robolectric's
 * sandbox (mvn -Pstart test), starts the backend stand-in when it is not up, keeps the main looper
 * going while the window is open, prints each toast and clipboard change, and keeps the app's
 * SharedPreferences in .run/prefs.json between starts.
 */
package com.galdadex.stubs

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import com.galdadex.app.MainActivity
import java.awt.Window
import java.io.File
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.test.setMain
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class Start {
    private fun up(base: String) = try { URL("$base/api/v3/klines?symbol=BTCUSDT").readText().isNotEmpty() } catch (_: Exception) { false }

    @Test
    fun run() {
        allowPatch()
        val base = System.getProperty("galdadex.server") ?: "http://127.0.0.1:8765".also { System.setProperty("galdadex.server", it) }
        if (!up(base)) {
            val java = File(System.getProperty("java.home"), "bin/java").path
            ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "com.galdadex.stubs.Backend", base.substringAfterLast(":"))
                .redirectOutput(File("target/backend.log")).redirectErrorStream(true).start()
            repeat(100) { if (!up(base)) Thread.sleep(200) }
        }
        val app = RuntimeEnvironment.getApplication()
        val file = File(".run/prefs.json").apply { parentFile.mkdirs() }
        val prefs = app.getSharedPreferences("galdadex", Context.MODE_PRIVATE)
        if (file.exists()) JSONObject(file.readText()).let { saved ->
            prefs.edit().apply { for (k in saved.keys()) saved.get(k).let { if (it is Boolean) putBoolean(k, it) else putString(k, it.toString()) } }.commit()
        }
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        clipboard.addPrimaryClipChangedListener { println("[clipboard] " + clipboard.primaryClip?.getItemAt(0)?.text) }
        System.setProperty("java.awt.headless", "false")
        // As on a phone, the UI thread is the main thread: here the window's, AWT's event thread.
        Dispatchers.setMain(Dispatchers.Swing)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val looper = shadowOf(Looper.getMainLooper())
        var toasts = 0
        var shown = false
        while (!shown || Window.getWindows().any { it.isDisplayable }) {
            shown = shown || Window.getWindows().any { it.isShowing }
            looper.idleFor(Duration.ofMillis(40))
            JSONObject(prefs.all).toString().let { if (!file.exists() || it != file.readText()) file.writeText(it) }
            shadowOf(app).shownToasts.drop(toasts).forEach { println("[toast] " + ReflectionHelpers.getField<String>(Shadow.extract(it), "text")); toasts++ }
            Thread.sleep(40)
        }
    }
}
