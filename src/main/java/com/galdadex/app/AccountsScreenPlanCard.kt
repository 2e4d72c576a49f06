/*
 * Draws one purchasable plan as a row: a text column with the funded amount, the price and the
 * terms, and a buy button on the right. Pressing the button only stores the plan in buyPlan;
 * whatever observes that state carries the purchase further. The stock count appears only when
 * store.isAdmin() returns true.
 */
package com.galdadex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class AccountsScreenPlanCard(
    private val plan: Plan,
    private val store: Store,
    private val stock: Int,
    private val buyPlan: MutableState<Plan?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Row(
            Modifier,
            Arrangement.Start,
            Alignment.CenterVertically,
        ) {
            // weight(1f) lets the text column take all width left over after the button, which
            // pushes the button to the row's end.
            Column(
                Modifier.weight(1f),
                Arrangement.Top,
                Alignment.Start,
            ) {
                styledText(fmt(plan.funded), 24, yellow, FontWeight.Medium, 0, null)
                styledText("Funded account  \u2022  Pay " + fmt(plan.price), 13, txt, null, 0, null)
                // Example: for an admin with stock 3 the line ends with "  • 3 in stock"; any
                // other user sees only the two terms.
                styledText("10% max loss  \u2022  Keep your profit" + (if (store.isAdmin()) "  \u2022  $stock in stock" else ""), 12, muted, null, 0, null)
            }
            Button(
                { buyPlan.value = plan },
                Modifier,
                true,
                RoundedCornerShape(10.dp),
                ButtonDefaults.buttonColors(yellow, Color.Black),
            ) {
                buyButtonLabel()
            }
        }
    }
}
