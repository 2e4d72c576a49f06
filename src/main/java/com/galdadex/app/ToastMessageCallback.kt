/*
 * Result callback that shows the message as a toast and ignores the ok flag.
 */
package com.galdadex.app

import android.content.Context
import kotlin.Unit

class ToastMessageCallback(
    private val ctx: Context
) : (Boolean, String) -> Unit {
    override fun invoke(ok: Boolean, message: String) = toast(ctx, message)
}
