/*
 * Stand-in for androidx.activity.compose.setContent: the activity keeps the content, with
 * LocalContext provided, and on a machine with a display it is shown in a Compose desktop window.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.platform.LocalContext
import java.awt.Dimension
import java.awt.GraphicsEnvironment
import javax.swing.SwingUtilities
import javax.swing.WindowConstants

fun ComponentActivity.setContent(parent: CompositionContext? = null, content: @Composable () -> Unit) {
    val provided: @Composable () -> Unit = { CompositionLocalProvider(LocalContext provides this) { content() } }
    this.content = provided
    if (GraphicsEnvironment.isHeadless()) return
    SwingUtilities.invokeLater {
        ComposeWindow().apply {
            title = "GaldaDex"
            size = Dimension(420, 860)
            defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
            setContent { provided() }
            isVisible = true
        }
    }
}
