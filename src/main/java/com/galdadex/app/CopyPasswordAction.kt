/*
 * Passes the account's stored password to copy, labelled "password", when invoked.
 */
package com.galdadex.app

import android.content.Context

class CopyPasswordAction(
    private val context: Context,
    private val funded: Funded,
) : Function0<Unit> {
    override fun invoke() {
        copy(context, "password", funded.password)
    }
}
