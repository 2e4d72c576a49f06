/*
 * Checks start-up: the content that MainActivity handed to setContent is rendered in a Compose
 * test, the start screen's "Funded crypto trading" text shows first, and once the test clock has
 * moved 2000 ms the login screen's "Welcome back" appears.
 */
package com.galdadex.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun startShowsSplashThenLogin() = runComposeUiTest {
        Harness.store()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        setContent { activity.content!!() }
        onNodeWithText("Funded crypto trading").assertExists()
        mainClock.advanceTimeBy(2000)
        waitUntil { onAllNodes(androidx.compose.ui.test.hasText("Welcome back")).fetchSemanticsNodes().isNotEmpty() }
    }
}
