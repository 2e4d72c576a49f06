/*
 * Marks a funded account active, persists that choice, then switches to the "trade" tab.
 */
package com.galdadex.app

class SelectFundedAction(
    private val store: Store,
    private val funded: Funded,
    private val setTab: (String) -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        store.activeFundedId = funded.id
        store.save()
        setTab("trade")
    }
}
