/*
 * Passes the account's email to copy, labelled "email", when invoked.
 */
package com.galdadex.app

import android.content.Context

class CopyEmailAction(
    private val context: Context,
    private val funded: Funded,
) : Function0<Unit> {
    override fun invoke() {
        copy(context, "email", funded.email)
    }
}
