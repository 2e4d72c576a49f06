/*
 * Shows one plan as a row: the amounts and status on the left, with Edit and enable or disable
 * buttons on the right. Edit only copies the plan into the editor states the caller passes in. The
 * toggle saves straight through store.adminSavePlan without touching that editor state.
 */
package com.galdadex.app

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

// One plan in the admin list: price/funded summary and status, with edit and enable/disable actions.
@Composable
fun ColumnScope.PlanCardContent(
    plan: Plan,
    store: Store,
    ctx: Context,
    editPlan: MutableState<Plan?>,
    planPrice: MutableState<String>,
    planFunded: MutableState<String>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the text column fill the spare width, which pushes both buttons to the
        // row's right edge.
        Column(Modifier.weight(1f)) {
            T("Pay " + fmt(plan.price) + " \u2192 " + fmt(plan.funded) + " funded", 15, txt, FontWeight.Medium)
            // The status text is green when active and red when disabled.
            T(if (plan.active) "Active" else "Disabled", 12, if (plan.active) green else red)
        }
        // Loads the plan into the editor form
        TextButton(onClick = {
            editPlan.value = plan
            planPrice.value = plan.price.toString()
            planFunded.value = plan.funded.toString()
        }) {
            T("Edit", 13, muted)
        }
        // Saves the same plan with its active flag flipped
        TextButton(onClick = {
            store.adminSavePlan(Plan(plan.id, plan.price, plan.funded, !plan.active)) { _, msg -> toast(ctx, msg) }
        }) {
            // The toggle ignores the success flag and only shows the store's message.
            T(if (plan.active) "Disable" else "Enable", 13, muted)
        }
    }
}
