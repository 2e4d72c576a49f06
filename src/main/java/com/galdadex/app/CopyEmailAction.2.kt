/*
 * Zero-argument callable passing f.email to copy, labelled "email".
 */
package com.galdadex.app

import android.content.Context

class CopyEmailAction(
    private val ctx: Context,
    private val f: Funded,
) : () -> Unit {
    override fun invoke() {
        copy(ctx, "email", f.email)
    }
}
