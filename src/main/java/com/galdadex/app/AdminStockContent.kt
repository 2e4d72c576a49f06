/*
 * Renders an admin form inside a lazy list item for creating funded stock accounts, ending with an
 * "All Funded Accounts" heading. Every form value lives in a MutableState passed in by the caller,
 * so the caller owns it and it survives recomposition of this item. Chip taps write a plan id into
 * planState, and each field writes its text back into its own state. The button reads those
 * states, looks the plan up through store.plan, bounds the quantity and calls
 * store.adminCreateStock. The callback's message is shown as a toast.
 */
package com.galdadex.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Admin section for creating funded stock accounts for a selected plan. */
class AdminStockContent(
    private val store: Store,
    private val ctx: Context,
    private val planState: MutableState<String>,
    private val emailState: MutableState<String>,
    private val passState: MutableState<String>,
    private val countState: MutableState<String>,
) {
    /**
     * Declared as a LazyItemScope extension, so it can only be called from inside a lazy list
     * item's content.
     */
    @Composable
    fun LazyItemScope.Content() {
        T("Create Funded Accounts (Stock)", 16, txt, FontWeight.Medium)
        T("Accounts aap create karenge. User khareedne ke baad email/password usay My Accounts mein milega.", 12, muted)
        Spacer(Modifier.height(10.dp))
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            for (p in store.plans) {
                // A chip is highlighted only when its id equals planState, so an empty or unknown
                // id highlights no chip.
                val sel = planState.value == p.id
                Box(
                    Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(if (sel) yellow else card)
                        .clickable { planState.value = p.id }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                ) { T(fmt(p.funded), 13, if (sel) Color.Black else txt, FontWeight.Medium) }
            }
        }
        Spacer(Modifier.height(10.dp))
        Field(emailState.value, { emailState.value = it }, "Account email (blank = auto)")
        Spacer(Modifier.height(10.dp))
        Field(passState.value, { passState.value = it }, "Account password (blank = auto)")
        Spacer(Modifier.height(10.dp))
        Field(countState.value, { countState.value = it }, "Quantity", numeric = true)
        Spacer(Modifier.height(10.dp))
        YellowBtn("Create Stock Accounts") {
            val p = store.plan(planState.value)
            // Empty or non-numeric text falls back to 1. For example, "abc" gives 1, "0" is raised
            // to 1, and "120" is lowered to 50.
            val count = countState.value.toIntOrNull() ?: 1
            // Quantity is clamped to 1..50
            val safeCount = count.coerceIn(1, 50)
            // A plan that store.plan cannot find stops here, and nothing is created.
            if (p == null) toast(ctx, "Select a plan")
            else store.adminCreateStock(p, emailState.value, passState.value, safeCount) { ok, msg ->
                if (ok) { emailState.value = ""; passState.value = "" }
                // The store's message is toasted on both success and failure.
                toast(ctx, msg)
            }
        }
        Spacer(Modifier.height(14.dp))
        T("All Funded Accounts", 16, txt, FontWeight.Medium)
        Spacer(Modifier.height(6.dp))
    }
}
