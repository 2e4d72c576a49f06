/*
 * Stand-in for Compose's Android-only Font(resId): reads the font file through the application's
 * Android Resources when the text is first laid out.
 */
package androidx.compose.ui.text.font

import android.app.ActivityThread

fun Font(resId: Int, weight: FontWeight = FontWeight.Normal, style: FontStyle = FontStyle.Normal): Font =
    androidx.compose.ui.text.platform.Font("res-$resId", { ActivityThread.currentApplication().resources.openRawResource(resId).use { it.readBytes() } }, weight, style)
