/*
 * Stand-in for androidx.activity.ComponentActivity, whose AAR is not served here: a plain Android
 * Activity that keeps the Compose content that setContent gives it.
 */
package androidx.activity

import android.app.Activity
import androidx.compose.runtime.Composable

open class ComponentActivity : Activity() {
    var content: (@Composable () -> Unit)? = null
}
