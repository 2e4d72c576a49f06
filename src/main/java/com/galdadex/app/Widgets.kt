/*
 * Shared look of the app: colours, text in the Inter fonts, fields, buttons, cards, the top bar and
 * the wallet card, plus toasts, the clipboard and number and date formats.
 */
package com.galdadex.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Opaque ARGB colours shared by the screens: card fills XCard, line outlines idle fields, and
 * yellow marks focus, the cursor and the main button.
 */
val bg = Color(0xFF0B0E11)
val card = Color(0xFF1E2329)
val txt = Color(0xFFEAECEF)
val muted = Color(0xFF848E9C)
val yellow = Color(0xFFF0B90B)
val green = Color(0xFF0ECB81)
val red = Color(0xFFF6465D)
val line = Color(0xFF2B3139)

/**
 * Only two faces are bundled, so text asking for any other weight, such as Bold, is drawn from the
 * nearer of these two.
 */
val inter = FontFamily(Font(R.font.inter_regular), Font(R.font.inter_medium, FontWeight.Medium))

/** A market coin; price and change are state, so the screens follow the live feed. */
class Coin(val symbol: String) {
    // Both start at 0.0 until the first write.
    var price by mutableStateOf(0.0)
    var change by mutableStateOf(0.0)
}

/** "Buy" in the button's own content colour: black on the plan card's yellow, yellow on the dark confirm row. */
val buyButtonLabel: @Composable RowScope.() -> Unit = { T("Buy", 14, LocalContentColor.current, FontWeight.Medium) }

/**
 * Uses US grouping and two decimals whatever the device locale: 1234.5 gives $1,234.50, and -3
 * gives $-3.00 because the sign comes after the dollar.
 */
fun fmt(v: Double): String = "$" + String.format(Locale.US, "%,.2f", v)

/**
 * Takes epoch milliseconds and shows them in the default time zone as day, short English month,
 * year and 24-hour time; each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads.
 */
fun dateStr(time: Long): String = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US).format(Date(time))

/** Toasts on the main thread, so any thread may call it. */
fun toast(ctx: Context, msg: String) {
    // The Toast is made inside the posted task, so the calling thread needs no Looper of its own;
    // it appears only once the main looper runs that task.
    Handler(Looper.getMainLooper()).post { Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show() }
}

/**
 * This extension would compile to the same JVM signature, toast(Context, String), as the function
 * above, so it needs a different JVM name; Kotlin callers still write ctx.toast(msg).
 */
@JvmName("toastOn")
fun Context.toast(msg: String) = toast(this, msg)

fun copy(ctx: Context, label: String, text: String) {
    // The clipboard write and the toast are both posted to the main looper in this order, so the
    // toast comes after the write.
    Handler(Looper.getMainLooper()).post {
        (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(label, text))
    }
    toast(ctx, "Copied $label")
}

/** Text in the app's font; maxLines 0 means no limit. */
@Composable
fun styledText(text: String, size: Int, color: Color, weight: FontWeight?, maxLines: Int, modifier: Modifier?) {
    // A null modifier becomes the empty Modifier, and any maxLines under 1 becomes Int.MAX_VALUE,
    // because Text refuses maxLines below 1.
    Text(text, modifier ?: Modifier, color, fontSize = size.sp, fontWeight = weight, fontFamily = inter, maxLines = if (maxLines > 0) maxLines else Int.MAX_VALUE)
}

@Composable
fun T(text: String, size: Int, color: Color, weight: FontWeight? = null, modifier: Modifier = Modifier) =
    styledText(text, size, color, weight, 0, modifier)

/**
 * number follows numeric unless it is given, and password overrides both: the text is masked and
 * the password keyboard replaces the decimal one.
 */
@Composable
fun Field(value: String, onChange: (String) -> Unit, label: String, password: Boolean = false, numeric: Boolean = false, number: Boolean = numeric) {
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(), label = { T(label, 13, muted) }, singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else if (number) KeyboardType.Decimal else KeyboardType.Text),
        colors = OutlinedTextFieldDefaults.colors(focusedTextColor = txt, unfocusedTextColor = txt, focusedBorderColor = yellow, unfocusedBorderColor = line, cursorColor = yellow),
    )
}

@Composable
fun YellowBtn(text: String, modifier: Modifier = Modifier.fillMaxWidth(), onClick: () -> Unit) {
    // The height of the caller's modifier is always forced to 48dp; passing any modifier drops the
    // default fillMaxWidth.
    Button(onClick, modifier.height(48.dp), shape = RoundedCornerShape(10.dp), colors = ButtonDefaults.buttonColors(yellow, Color.Black)) {
        T(text, 15, Color.Black, FontWeight.Medium)
    }
}

@Composable
fun GhostBtn(text: String, color: Color, modifier: Modifier = Modifier.fillMaxWidth(), onClick: () -> Unit) {
    // Follows the same modifier rule as YellowBtn, but at 46dp with the default outline; color
    // tints only the label.
    OutlinedButton(onClick, modifier.height(46.dp), shape = RoundedCornerShape(10.dp)) { T(text, 14, color, FontWeight.Medium) }
}

@Composable
fun XCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // clip comes before background so the fill gets 14dp rounded corners, and padding comes after
    // it so the content sits inside the filled area.
    Column(modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(card).padding(14.dp), content = content)
}

@Composable
fun TopBar(title: String, subtitle: String) {
    Column(Modifier.fillMaxWidth().padding(vertical = 14.dp)) {
        T(title, 22, txt, FontWeight.Medium)
        T(subtitle, 12, muted)
    }
}

@Composable
fun WalletCard(store: Store) {
    T("Wallet balance", 13, muted)
    // There is no container here, so the three texts land in the caller's layout; a null from
    // store.me() shows $0.00.
    T(fmt(store.me()?.wallet ?: 0.0), 28, yellow, FontWeight.Medium)
    T(store.sessionEmail, 12, muted)
}
