/*
 * Drives real screens in Compose UI tests against the local backend. A new user signs up from the
 * login screen, and the result is checked in the user's backend document and in the saved
 * preferences. Then an accounts screen, fed a hand-built list, is checked toast by toast as funded
 * log-ins are refused or let through.
 */
package com.galdadex.app

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast
import kotlinx.coroutines.runBlocking
import java.util.concurrent.FutureTask

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Test
    @LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST) // the main looper runs free, as on a device
    fun signUpReachesMarketWithoutAdminTabAndLogOutReturns() = runComposeUiTest {
        Harness.store()
        // In INSTRUMENTATION_TEST mode the test body runs off the main thread, so building the
        // activity is posted to the main looper and get() blocks until that task has run.
        val activity = FutureTask { Robolectric.buildActivity(MainActivity::class.java).setup().get() }.also { Handler(Looper.getMainLooper()).post(it) }.get()
        // activity.content holds what MainActivity passed to setContent, and the test renders it
        // in its own composition; !! fails at once if nothing was set.
        setContent { activity.content!!() }
        mainClock.advanceTimeBy(2000)
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Welcome back")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("New here? Create an account").performClick()
        val email = Harness.email("ui")
        onNodeWithText("Name").performTextInput("Ayesha Khan")
        onNodeWithText("Email").performTextInput(email)
        onNodeWithText("Password").performTextInput("secret1")
        onNodeWithText("Remember me").performClick()
        onNodeWithText("Sign Up").performClick()
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Crypto Market")).fetchSemanticsNodes().isNotEmpty() }
        Thread.sleep(1000) // the sign-up's own sync has written by now
        // A fresh sign-in supplies a token for reading the user's document straight from the
        // backend.
        val token = runBlocking { firebaseAuth(email, "secret1", false) }.idToken
        assertEquals("Ayesha Khan", Fs.get("users", email, token)?.fields?.get("name"))
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("galdadex", 0).all
        // Both checks go into one assert: the remembered email must be the new one, and no
        // preference value may equal the password.
        assertEquals(email to false, prefs["rememberEmail"] to prefs.containsValue("secret1"))
        onNodeWithText("Admin").assertDoesNotExist()
        onNodeWithText("Log out").performClick()
        onNodeWithText("Welcome back").assertExists()
    }

    @Test
    fun fundedAccountLogInKeepsItsRules() = runComposeUiTest {
        val store = Harness.store()
        store.sessionEmail = "me@test.example"
        // a is still Available, b is Active for another user, and c is Active with the same owner
        // email as sessionEmail, so one account meets each outcome.
        store.funded.addAll(listOf(
            Funded("a", "p1", "a@f.example", "pw1", 100.0, 100.0, "Available"),
            Funded("b", "p1", "b@f.example", "pw2", 100.0, 100.0, "Active", "other@test.example"),
            Funded("c", "p1", "c@f.example", "pw3", 120.0, 100.0, "Active", "me@test.example"),
        ))
        var tab = ""
        // No activity is built here, so LocalContext is provided by hand; the callback records the
        // tab the screen asks for.
        setContent { CompositionLocalProvider(LocalContext provides RuntimeEnvironment.getApplication()) { AccountsScreen(store) { tab = it } } }
        // Scrolls the screen's scrollable container until the log-in button's node is in view,
        // before any field is typed into.
        onNode(hasScrollAction()).performScrollToNode(hasText("Log In & Trade"))
        fun logIn(email: String, pass: String): String {
            onNodeWithText("Funded account email").performTextReplacement(email)
            onNodeWithText("Funded account password").performTextReplacement(pass)
            onNodeWithText("Log In & Trade").performClick()
            // The screen's toast is posted to the main looper, so idling it first makes the latest
            // toast the one this click produced.
            shadowOf(Looper.getMainLooper()).idle()
            return ShadowToast.getTextOfLatestToast()
        }
        // Even c, which passes with pw3, is refused when given a bad password.
        assertEquals("Wrong funded account email or password", logIn("c@f.example", "bad"))
        assertEquals("This account is not sold yet", logIn("a@f.example", "pw1"))
        assertEquals("This account belongs to another user", logIn("b@f.example", "pw2"))
        assertEquals("Logged in to funded account", logIn("c@f.example", "pw3"))
        // The good log-in makes c the active account and sends the user to the trade tab.
        assertEquals("c" to "trade", store.activeFundedId to tab)
    }
}
