/*
 * Stand-in for Compose's Android-only painterResource(id): decodes the drawable through the
 * context's Android Resources.
 */
package androidx.compose.ui.res

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalContext
import org.jetbrains.skia.Image

@Composable
fun painterResource(id: Int): Painter {
    val res = LocalContext.current.resources
    // Only encoded bitmaps decode here; Android's painterResource also loads vector drawables.
    return remember(id) { BitmapPainter(Image.makeFromEncoded(res.openRawResource(id).use { it.readBytes() }).toComposeImageBitmap()) }
}
