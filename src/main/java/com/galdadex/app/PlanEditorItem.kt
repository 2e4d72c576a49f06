/*
 * Renders the admin form for adding or editing a plan, using three caller-owned states: the price
 * text, the funded text and the plan being edited (null when adding). The button reads these
 * states, checks that both amounts are positive numbers and builds a Plan. It passes the Plan to
 * store.adminSavePlan, and its callback clears all three states only on success.
 */
package com.galdadex.app

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Add/Edit plan form: either adds a new plan or edits the currently selected one; on success it
// resets itself back to a blank "Add" state.
@Composable
internal fun LazyItemScope.PlanEditorItem(
    ctx: Context,
    store: Store,
    planPrice: MutableState<String>,
    planFunded: MutableState<String>,
    editPlan: MutableState<Plan?>,
) {
    T("Add / Edit Plan", 16, txt, FontWeight.Medium)
    Spacer(Modifier.height(8.dp))
    Field(planPrice.value, { v: String -> planPrice.value = v }, "User pays (USDT) e.g. 10", numeric = true)
    Spacer(Modifier.height(10.dp))
    Field(planFunded.value, { v: String -> planFunded.value = v }, "Funded balance (USDT) e.g. 100", numeric = true)
    Spacer(Modifier.height(10.dp))
    // A non-null editPlan switches the form to save mode; clearing it after a successful save
    // switches back.
    val btnLabel = if (editPlan.value == null) "Add Plan" else "Save Plan"
    YellowBtn(btnLabel) {
        // Text that does not parse, such as "" or "abc", becomes 0.0, so it fails the positive
        // check below along with zero and negative amounts.
        val price = planPrice.value.toDoubleOrNull() ?: 0.0
        val funded2 = planFunded.value.toDoubleOrNull() ?: 0.0
        if (price <= 0 || funded2 <= 0) {
            toast(ctx, "Enter valid amounts")
        } else {
            val ep2 = editPlan.value
            // An edit keeps the existing id and active flag; a new plan takes a fresh id from
            // store.id() and Plan's default active value.
            val newPlan = if (ep2 != null) Plan(ep2.id, price, funded2, ep2.active) else Plan(store.id(), price, funded2)
            store.adminSavePlan(newPlan) { success, msg ->
                if (success) {
                    editPlan.value = null
                    planPrice.value = ""
                    planFunded.value = ""
                }
                // The store's message is shown whether the save worked or not; on failure the
                // typed amounts stay in the fields.
                toast(ctx, msg)
            }
        }
    }
    Spacer(Modifier.height(14.dp))
}
