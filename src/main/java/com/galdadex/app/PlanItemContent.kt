/*
 * Draws one lazy-list row for a plan, showing its card together with how many funded accounts for
 * that plan are still unsold.
 */
package com.galdadex.app

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.Unit
import kotlin.jvm.functions.Function4

class PlanItemContent(
    private val items: List<Any?>,
    private val store: Store,
    private val buyPlan: MutableState<Plan?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val plan = items[index] as Plan
        // Counts accounts whose planId matches and whose status is exactly "Available"; this is
        // zero when none match.
        val available = store.funded.count { it.planId == plan.id && it.status == "Available" }
        XCard(Modifier.padding(vertical = 5.dp), content = { AccountsScreenPlanCard(plan, store, available, buyPlan)(this) })
    }
}
