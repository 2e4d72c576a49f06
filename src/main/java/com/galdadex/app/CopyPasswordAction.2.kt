/*
 * Zero-argument callable that passes f.password to copy with the label "password".
 */
package com.galdadex.app

import android.content.Context

class CopyPasswordAction(
    private val ctx: Context,
    private val f: Funded,
) : () -> Unit {
    override fun invoke() {
        copy(ctx, "password", f.password)
    }
}
