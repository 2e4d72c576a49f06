/*
 * Runs the Store's jobs end to end against the local in-memory backend, with two signed-in stores
 * side by side: the admin and a new buyer, both made afresh for each test instance. The helpers
 * create plans, stock and orders through the real write calls and check every callback message.
 * Harness.unreachable drops one kind of write, to show that a failed step reports failure and can
 * be retried without counting twice. Balances are read back after a sync.
 */
package com.galdadex.app

import com.galdadex.app.Harness.call
import com.galdadex.app.Harness.login
import com.galdadex.app.Harness.sync
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Store's jobs against the backend stand-in, a user and the admin side by side. */
@RunWith(RobolectricTestRunner::class)
class StoreTest {
    /**
     * Signs the admin in, signing up first on a new backend; the admin's first sync leaves plans
     * p1 to p4 in place.
     */
    private val admin = login(Harness.store(), ADMIN_EMAIL)
    private val email = Harness.email("buyer")
    /**
     * A random buyer email for each test instance, so tests that share the one in-memory backend
     * get separate users.
     */
    private val user = login(Harness.store(), email)

    /** A new active plan with count stock accounts. */
    private fun plan(price: Double, count: Int): Plan {
        val p = Plan(admin.id(), price, price * 10)
        assertEquals("Plan saved", call { admin.adminSavePlan(p, it) })
        // The count comes back in the message: 1 gives "1 funded account(s) created".
        assertEquals("$count funded account(s) created", call { admin.adminCreateStock(p, "", "", count, it) })
        return p
    }

    private fun order(planId: String, amount: Double, fromWallet: Boolean = false): Order {
        // A wallet payment carries an empty txid; any other order gets a txid built from
        // user.id().
        val o = Order(user.id(), email, planId, amount, txid = if (fromWallet) "" else "TX" + user.id(), payFromWallet = fromWallet)
        assertTrue(call { user.createOrder(o, it) }.startsWith("Order submitted"))
        return o
    }

    private fun approve(o: Order) = call { admin.adminApproveOrder(o, it) }

    @Test
    fun authErrorsAreReadable() = runBlocking {
        assertEquals("This email is already registered. Log in instead.", firebaseAuth(email, "secret1", true).error)
        assertEquals("Wrong email or password.", firebaseAuth(email, "wrong1", false).error)
        assertEquals("No account with this email. Sign up first.", firebaseAuth(Harness.email("nobody"), "secret1", false).error)
        assertEquals("Password should be at least 6 characters.", firebaseAuth(Harness.email("weak"), "123", true).error)
    }

    @Test
    fun sessionIsRestoredByRefreshTokenUntilLogout() {
        val offline = Store(RuntimeEnvironment.getApplication())
        // A new Store picks up the session saved by the user's login; with the token exchange
        // dropped it still restores that session and returns true.
        assertTrue(Harness.unreachable("POST", "/token") { runBlocking { offline.restoreSession() } })
        assertEquals(email, offline.sessionEmail)
        val next = Store(RuntimeEnvironment.getApplication())
        assertTrue(runBlocking { next.restoreSession() })
        assertEquals(email, next.sessionEmail)
        next.logout()
        // After logout, a later Store finds no session to restore.
        assertFalse(runBlocking { Store(RuntimeEnvironment.getApplication()).restoreSession() })
    }

    @Test
    fun marketPricesMoveAndCandlesCome() {
        val coins = androidx.compose.runtime.mutableStateListOf(Coin("BTC"), Coin("ETH"))
        assertTrue(refreshPrices(coins) && coins.all { it.price > 0 })
        val first = coins[0].price
        // The backend moves prices every ten seconds, so this polls until BTC's price has changed.
        Harness.until { refreshPrices(coins) && coins[0].price != first }
        assertEquals(48, parseCandles(runBlocking { fetchCandles("BTC") }).size)
    }

    @Test
    fun adminFirstSyncSeedsPlans() = assertTrue(admin.plans.map { it.id }.containsAll(listOf("p1", "p2", "p3", "p4")))

    @Test
    fun ordersAreApprovedOnceWithStockAndWallet() {
        val p = plan(7.0, 1)
        val deposit = order("deposit", 20.0)
        val buy = order(p.id, 7.0, fromWallet = true)
        // A dropped order write reports failure and leaves the deposit approvable, so the next
        // approval goes through.
        assertEquals("Order update fail.", Harness.unreachable("PATCH", "/orders/") { approve(deposit) })
        assertEquals("Deposit approved", approve(deposit))
        assertEquals("Order already processed.", approve(deposit))
        // The buy fails at the stock write, then at the order write, and passes on the third try;
        // the final wallet of 13.0 shows it was charged only once.
        assertEquals("Account assign fail.", Harness.unreachable("PATCH", "/fundedAccounts/") { approve(buy) })
        assertEquals("Order update fail.", Harness.unreachable("PATCH", "/orders/") { approve(buy) })
        assertEquals("Account delivered to user", approve(buy))
        val noStock = order(p.id, 7.0, fromWallet = true)
        // The plan's single stock account already went to the buy above.
        assertEquals("No stock account for this plan. Create stock first.", approve(noStock))
        assertEquals("Order rejected", call { admin.adminRejectOrder(noStock, it) })
        // The 50.0 price is above the 13.0 left in the wallet, so approval is refused and that
        // order stays Pending.
        assertTrue(approve(order(plan(50.0, 1).id, 50.0, fromWallet = true)).startsWith("User wallet balance kam hai"))
        sync(user)
        // 20.0 deposited minus the 7.0 wallet buy; in time order the statuses are deposit, buy,
        // rejected order and the refused 50.0 order.
        assertEquals(13.0, user.me()!!.wallet, 0.001)
        assertEquals(listOf("Active"), user.myFunded().map { it.status })
        assertEquals(listOf("Approved", "Approved", "Rejected", "Pending"), user.orders.sortedBy { it.time }.map { it.status })
    }

    @Test
    fun paidWithdrawDeductsItsOwnBalance() {
        val p = plan(5.0, 1)
        // The plan order below carries a txid, so only this 30.0 deposit touches the wallet.
        approve(order("deposit", 30.0))
        approve(order(p.id, 5.0))
        val funded = sync(user).myFunded().single()
        val fromWallet = Withdraw(user.id(), email, 10.0, "0xabcdef1234567890")
        val fromFunded = Withdraw(user.id(), email, 8.0, "Funded profit", source = "Funded ${funded.email}", fundedId = funded.id)
        val rejected = Withdraw(user.id(), email, 1.0, "0xabcdef1234567890")
        for (w in listOf(fromWallet, fromFunded, rejected)) assertTrue(call { user.createWithdraw(w, it) }.startsWith("Withdraw requested"))
        for (w in listOf(fromWallet, fromFunded)) {
            // Each withdraw fails once with its write dropped and then succeeds; the totals below
            // show each was deducted only once.
            assertEquals("Withdraw update fail.", Harness.unreachable("PATCH", "/withdraws/") { call { admin.adminMarkWithdrawPaid(w, it) } })
            assertEquals("Marked paid", call { admin.adminMarkWithdrawPaid(w, it) })
        }
        assertEquals("Withdraw already processed.", call { admin.adminMarkWithdrawPaid(fromFunded, it) })
        assertEquals("Withdraw rejected", call { admin.adminRejectWithdraw(rejected, it) })
        sync(user)
        // 30.0 minus the paid 10.0; the rejected 1.0 is not taken.
        assertEquals(20.0, user.me()!!.wallet, 0.001)
        // 8.0 below 50.0, the plan's price × 10, because the funded withdraw comes out of the
        // funded balance, not the wallet.
        assertEquals(42.0, user.myFunded().single().balance, 0.001)
    }

    @Test
    fun positionAndClosedBalanceAreSavedAndAFailedWriteRetried() {
        val p = plan(5.0, 1)
        approve(order(p.id, 5.0))
        val funded = sync(user).myFunded().single()
        user.position = Position("ETH", "Long", 2000.0, 10.0, funded.id)
        user.pushPosition()
        // pushPosition is not awaited, so this reads the user's data straight from the backend
        // until the saved position holds ETH.
        Harness.until { runBlocking { syncOnceData(email, user.idToken, false, user) }.myPositionJson.contains("ETH") }
        val token = user.idToken
        // The backend answers an unknown token with 401, so the funded write fails and is kept in
        // pendingFunded.
        user.idToken = "expired"
        funded.balance = 44.0
        funded.status = "Closed"
        user.pushFunded(funded)
        assertTrue(sync(user).pendingFunded.isNotEmpty())
        user.idToken = token
        // With the real token back, the syncs retry the kept write until the queue is empty, and
        // the admin then reads the saved values.
        Harness.until { sync(user).pendingFunded.isEmpty() }
        assertEquals(44.0 to "Closed", sync(admin).funded.single { it.id == funded.id }.let { it.balance to it.status })
    }
}
