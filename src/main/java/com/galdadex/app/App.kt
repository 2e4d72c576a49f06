/*
 * The app's shell: App holds the screen, tab and coin states that AppContent shows, starts the
 * store's session and the live price refresh; Splash, the log-in and sign-up screen, and
 * MainScaffold with its tab bar and the market tab.
 */
package com.galdadex.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun App(store: Store) {
    // Seven coins are kept in a snapshot state list, so changes made to it during the price
    // refresh are seen by every screen that reads coins.
    val coins = remember { mutableStateListOf(*listOf("BTC", "ETH", "BNB", "SOL", "XRP", "ADA", "DOGE").map { Coin(it) }.toTypedArray()) }
    // This code sets only "splash", "main" and "login"; AppContent decides what each value shows.
    val screen = remember { mutableStateOf("splash") }
    val liveOk = remember { mutableStateOf(false) }
    val tab = remember { mutableStateOf("market") }
    val tradeSymbol = remember { mutableStateOf("BTC") }
    // Keyed on Unit, so it runs once per composition of App: the splash stays at least 1.5 s, then
    // a restored session goes straight to main and anything else goes to login.
    LaunchedEffect(Unit) {
        delay(1500)
        screen.value = if (store.restoreSession()) "main" else "login"
    }
    LaunchedEffect(Unit) {
        // This loop lives as long as App is composed and is cancelled with it; the 5 s delay
        // starts after each refresh, so refreshes are at least 5 s plus the request time apart.
        while (true) {
            // refreshPrices runs on the IO dispatcher, and its Boolean result becomes liveOk,
            // which MarketScreen receives.
            liveOk.value = withContext(Dispatchers.IO) { refreshPrices(coins) }
            delay(5000)
        }
    }
    MaterialTheme(darkColorScheme(primary = yellow, background = bg, surface = card)) {
        Box(Modifier.fillMaxSize().background(bg)) {
            // AppContent(...) returns a composable lambda, which is invoked here inside the themed
            // Box.
            AppContent(store, coins, screen, liveOk, tab, tradeSymbol)()
        }
    }
}

@Composable
fun Splash() {
    Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
        Image(painterResource(R.drawable.logo), "GaldaDex", Modifier.size(96.dp))
        Spacer(Modifier.height(16.dp))
        T("GaldaDex", 28, yellow, FontWeight.Medium)
        T("Funded crypto trading", 13, muted)
    }
}

@Composable
fun AuthScreen(store: Store, signup: Boolean, onDone: () -> Unit, onSwitch: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Email and password are prefilled from the prefs keys rememberEmail and rememberPass; a null
    // value becomes an empty field.
    val email = remember { mutableStateOf(store.getPrefs().getString("rememberEmail", "") ?: "") }
    val pass = remember { mutableStateOf(store.getPrefs().getString("rememberPass", "") ?: "") }
    val name = remember { mutableStateOf("") }
    val rememberMe = remember { mutableStateOf(store.getPrefs().getBoolean("remember", false)) }
    // busy blocks a second submit while a sign-in or sign-up is running.
    val busy = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp), Arrangement.Center) {
        // The back arrow is shown only on sign-up and runs the same onSwitch as the link at the
        // bottom.
        if (signup) IconButton(onSwitch, content = ComposableSingletons.backIcon)
        Image(painterResource(R.drawable.logo), "GaldaDex", Modifier.size(64.dp))
        Spacer(Modifier.height(12.dp))
        T(if (signup) "Create account" else "Welcome back", 24, txt, FontWeight.Medium)
        T(if (signup) "Sign up to buy a funded account" else "Log in to GaldaDex", 13, muted)
        Spacer(Modifier.height(16.dp))
        // The Name field is shown only on sign-up; on log-in, name stays empty.
        if (signup) { Field(name.value, { name.value = it }, "Name"); Spacer(Modifier.height(10.dp)) }
        Field(email.value, { email.value = it }, "Email")
        Spacer(Modifier.height(10.dp))
        Field(pass.value, { pass.value = it }, "Password", true)
        // Tapping anywhere on the row toggles Remember me, not only the checkbox.
        Row(Modifier.clickable { rememberMe.value = !rememberMe.value }, verticalAlignment = Alignment.CenterVertically) {
            Checkbox(rememberMe.value, { rememberMe.value = it }, colors = CheckboxDefaults.colors(checkedColor = yellow))
            T("Remember me", 13, txt)
        }
        Spacer(Modifier.height(10.dp))
        YellowBtn(if (busy.value) "Please wait..." else if (signup) "Sign Up" else "Log In") {
            // A tap while busy does nothing, and blank fields only show a toast without starting
            // any work.
            if (busy.value) return@YellowBtn
            if (email.value.isBlank() || pass.value.isBlank()) toast(ctx, "Enter email and password")
            else {
                // busy is set before the coroutine starts; completeAuth receives the busy, pass,
                // name and rememberMe holders together with the email, which is trimmed.
                busy.value = true
                scope.launch { completeAuth(email.value.trim(), signup, ctx, store, onDone, pass, busy, name, rememberMe) }
            }
        }
        TextButton(onSwitch) { T(if (signup) "Have an account? Log in" else "New here? Create an account", 13, yellow) }
    }
}

@Composable
fun MainScaffold(
    store: Store,
    coins: SnapshotStateList<Coin>,
    liveOk: Boolean,
    tab: String,
    setTab: (String) -> Unit,
    openTrade: (String) -> Unit,
    tradeSymbol: String,
    onLogout: () -> Unit,
) {
    // The admin tab is added only when store.isAdmin() is true.
    val tabs = listOf("market" to "Market", "trade" to "Trade", "accounts" to "Accounts", "wallet" to "Wallet") +
        (if (store.isAdmin()) listOf("admin" to "Admin") else listOf())
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.weight(1f).padding(horizontal = 16.dp)) {
            // A tab id not in the list, for example "admin" for a non-admin, falls through to the
            // market screen.
            when (tab.takeIf { id -> tabs.any { it.first == id } }) {
                "trade" -> TradeScreen(store, coins, tradeSymbol, openTrade)
                "accounts" -> AccountsScreen(store, setTab)
                "wallet" -> WalletScreen(store)
                "admin" -> AdminScreen(store)
                else -> MarketScreen(store, coins, liveOk, setTab, openTrade)
            }
        }
        Row(Modifier.fillMaxWidth().background(card).padding(vertical = 4.dp), Arrangement.SpaceEvenly, Alignment.CenterVertically) {
            // Market is also highlighted when the current tab is not in the list, matching the
            // fallback above: with tab "admin" and no admin tab, Market turns yellow.
            for ((id, label) in tabs) TextButton({ setTab(id) }) { T(label, 12, if (id == tab || id == "market" && tabs.none { it.first == tab }) yellow else muted, FontWeight.Medium) }
            // Log out sits in the tab bar but is not a tab; it calls onLogout instead of setTab.
            TextButton(onLogout) { T("Log out", 12, red) }
        }
    }
}

@Composable
fun MarketScreen(store: Store, coins: SnapshotStateList<Coin>, liveOk: Boolean, setTab: (String) -> Unit, openTrade: (String) -> Unit) {
    val showAll = remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize()) {
        item { with(HomeTopBarItem(liveOk, store)) { invoke() } }
        item {
            XCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) { WalletCard(store) }
                    // The Buy button opens the accounts tab, where the plans are listed.
                    Button({ setTab("accounts") }, shape = RoundedCornerShape(10.dp), colors = ButtonDefaults.buttonColors(yellow, Color.Black), content = ComposableSingletons.buyLabel)
                }
            }
        }
        item(content = ComposableSingletons.marketHeader)
        // Only the first four coins are shown unless showAll is on; rows are keyed by symbol.
        items(if (showAll.value) coins else coins.take(4), { it.symbol }) { c ->
            XCard(Modifier.padding(vertical = 5.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        T(c.symbol + "/USDT", 15, txt, FontWeight.Medium)
                        T(fmt(c.price), 13, muted)
                    }
                    // Only non-negative changes get an explicit "+", since a negative number
                    // already prints its minus sign: 1.234 shows "+1.23%" and -0.5 shows "-0.50%".
                    T((if (c.change >= 0) "+" else "") + String.format("%.2f%%", c.change), 14, if (c.change >= 0) green else red, FontWeight.Medium)
                    Spacer(Modifier.size(10.dp))
                    Button({ openTrade(c.symbol) }, shape = RoundedCornerShape(10.dp), colors = ButtonDefaults.buttonColors(yellow, Color.Black), content = ComposableSingletons.tradeLabel)
                }
            }
        }
        // Each tap flips showAll between the first four coins and all of them.
        item { Row(Modifier.fillMaxWidth(), Arrangement.End) { TextButton({ showAll.value = !showAll.value }, content = ComposableSingletons.viewAllLabel) } }
        item(content = ComposableSingletons.marketEndSpace)
    }
}
