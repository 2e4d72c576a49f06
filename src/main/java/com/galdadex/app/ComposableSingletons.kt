/*
 * Holds composable lambdas that are each created once, when the object is initialized, so a screen
 * can pass the same instance as slot content rather than building a new lambda on every
 * recomposition. The receiver type of each value decides where it can go: RowScope values fill
 * row-based content slots, LazyItemScope values are single items of a lazy list, and the
 * ColumnScope value fills a column.
 */
package com.galdadex.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Being internal, these lambdas are visible only inside this module.
 */
internal object ComposableSingletons {
  val viewAllLabel: @Composable (RowScope.() -> Unit) = @Composable { T("View all", 13, yellow) }
  val buyLabel: @Composable (RowScope.() -> Unit) = @Composable { T("Buy", 14, Color.Black, FontWeight.Medium) }
  /**
   * Section header item: spacers of 14 dp above and 6 dp below the heading, with the heading's own
   * 16 dp horizontal padding passed through the modifier argument.
   */
  val marketHeader: @Composable (LazyItemScope.() -> Unit) = @Composable {
    Spacer(Modifier.height(14.dp))
    T("Crypto Market", 17, txt, FontWeight.Medium, modifier = Modifier.padding(horizontal = 16.dp))
    Spacer(Modifier.height(6.dp))
  }
  /**
   * Spacer-only items add a fixed vertical gap, 20 dp here and 24 dp in listEndSpace.
   */
  val marketEndSpace: @Composable (LazyItemScope.() -> Unit) = @Composable { Spacer(Modifier.height(20.dp)) }
  /**
   * Empty-state content of two texts; because the receiver is ColumnScope, the calling column
   * stacks them vertically.
   */
  val noFundedAccount: @Composable (ColumnScope.() -> Unit) = @Composable {
    T("No funded account", 16, txt, FontWeight.Medium)
    T("Buy a funded plan from Accounts, then log in with the account email and password to start trading.", 13, muted)
  }
  val buyLongLabel: @Composable (RowScope.() -> Unit) = @Composable { T("Buy / Long", 15, Color.Black, FontWeight.Medium) }
  val sellShortLabel: @Composable (RowScope.() -> Unit) = @Composable { T("Sell / Short", 15, Color.White, FontWeight.Medium) }
  val accountsTopBar: @Composable (LazyItemScope.() -> Unit) = @Composable { TopBar("Funded Accounts", "Buy a plan, get account login") }
  val tradeLabel: @Composable (RowScope.() -> Unit) = @Composable { T("Trade", 13, Color.Black, FontWeight.Medium) }
  val confirmLabel: @Composable (RowScope.() -> Unit) = @Composable { T("Confirm", 14, yellow, FontWeight.Medium) }
  val cancelLabel: @Composable (RowScope.() -> Unit) = @Composable { T("Cancel", 14, muted) }
  /**
   * Has no scope receiver, so it fits any plain composable slot; the "Back" contentDescription
   * gives the icon a label for accessibility services.
   */
  val backIcon: @Composable () -> Unit = @Composable { Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = txt) }
  /**
   * Empty-state text as a single lazy item; noWithdraws and noUsers follow the same pattern.
   */
  val noOrders: @Composable (LazyItemScope.() -> Unit) = @Composable { T("No orders yet.", 13, muted) }
  val copyLabel: @Composable (RowScope.() -> Unit) = @Composable { T("Copy", 12, yellow) }
  val noWithdraws: @Composable (LazyItemScope.() -> Unit) = @Composable { T("No withdraw requests.", 13, muted) }
  val editLabel: @Composable (RowScope.() -> Unit) = @Composable { T("Edit", 13, yellow) }
  val noUsers: @Composable (LazyItemScope.() -> Unit) = @Composable { T("No users.", 13, muted) }
  val listEndSpace: @Composable (LazyItemScope.() -> Unit) = @Composable { Spacer(Modifier.height(24.dp)) }
}
