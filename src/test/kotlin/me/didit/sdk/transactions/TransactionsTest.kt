/*
 * Tests DiditSdk's transaction calls against run.server.transactions and its travel-rule widgets.
 * submit issues a token and sends a payload with options whose onTransactionUpdated callback
 * stores the latest result in updated, which the wallet tests wait on. Failures are checked by the
 * kind of exception thrown. A self-hosted crypto withdrawal returns a wallet ownership action.
 * That action opens WalletOwnershipActivity or a browser tab, depending on
 * useNativeWalletOwnership, and startedActivity reads the intent the application context launched.
 */
package me.didit.sdk.transactions

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import me.didit.sdk.DiditSdk
import me.didit.sdk.HostRun
import me.didit.sdk.walletownership.WalletOwnershipActivity
import me.didit.sdk.walletownership.WalletOwnershipApi
import me.didit.sdk.walletownership.WalletProofMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import verificationserver.API_HOST
import verificationserver.transactions
import verificationserver.travelRule

/**
 * A VASP app's transactions through DiditSdk against the server's stand-in. DiditSdk keeps the first application
 * context it is given, and launches actions from it, so the tests that launch one each get a sandbox (a process)
 * of their own through an extra instrumented package that holds no classes.
 */
@RunWith(RobolectricTestRunner::class)
class TransactionsTest {
    @get:Rule val run = HostRun()

    /**
     * A fiat payment that the server approves with no required action, as the first test asserts.
     */
    private val fiatPayment = DiditTransactionPayload(
        txnId = "pay-1",
        info = DiditTransactionInfo(direction = "outbound", amount = 120.0, currency = "EUR", currencyType = "fiat"),
    )

    /** A withdrawal of ETH to a wallet that no institution holds. */
    private val selfHostedWithdrawal = DiditTransactionPayload(
        txnId = "wd-1",
        info = DiditTransactionInfo(direction = "outbound", amount = 0.5, currency = "ETH", currencyType = "crypto"),
        counterparty = DiditTransactionParticipant(
            paymentMethod = DiditTransactionPaymentMethod(type = "crypto_wallet", accountId = "0x08dfd325539e9d2f112e8e4e67528d0e5a6e164f"),
        ),
    )

    /**
     * Holds the last value passed to onTransactionUpdated, and stays null until an update arrives;
     * the wallet tests await it.
     */
    private var updated: Any? = null

    /**
     * runBlocking lets the non-suspending tests call the suspending submitTransaction;
     * nativeWallet chooses between the native wallet screen and a browser tab.
     */
    private fun submit(payload: DiditTransactionPayload, nativeWallet: Boolean = true): DiditTransactionResult = runBlocking {
        val options = DiditTransactionOptions(useNativeWalletOwnership = nativeWallet, onTransactionUpdated = { updated = it })
        DiditSdk.submitTransaction(run.server.transactions.issueToken(), payload, options)
    }

    /**
     * Takes the next activity started from the application context, which is where DiditSdk
     * launches actions from; checkNotNull fails with its message when nothing was launched.
     */
    private fun startedActivity(): Intent =
        checkNotNull(shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity) { "Nothing was launched" }

    @Test
    fun submittedTransactionIsKeptAndReadBack() = runBlocking {
        val token = run.server.transactions.issueToken()
        val submitted = DiditSdk.submitTransaction(token, fiatPayment)
        assertEquals("Approved", submitted.status)
        assertNull(submitted.actionRequired)
        // getTransaction returns an equal result, which shows that the submission was stored under
        // its transactionId.
        assertEquals(submitted, DiditSdk.getTransaction(token, submitted.transactionId))
    }

    @Test
    fun unknownOrExpiredTokenAndAnUnreachableServerGiveTheirKinds() = runBlocking {
        // Returns the exception thrown, or null when the call succeeds.
        suspend fun failure(token: String, baseUrl: String? = null) =
            runCatching { DiditSdk.submitTransaction(token, fiatPayment, DiditTransactionOptions(baseUrl = baseUrl)) }.exceptionOrNull()
        assertTrue(failure("not-a-token") is DiditTransactionException.InvalidToken)
        // A token with ttlSeconds 0 expires at once; the 5 ms sleep lets the clock move past its
        // expiry before the call.
        val expired = run.server.transactions.issueToken(ttlSeconds = 0)
        Thread.sleep(5)
        assertTrue(failure(expired) is DiditTransactionException.ExpiredToken)
        // A host name this machine doesn't resolve, as when the device is offline.
        assertTrue(failure(run.server.transactions.issueToken(), "https://offline.$API_HOST") is DiditTransactionException.Network)
    }

    /**
     * Its instrumented package differs from the other wallet test's, so the two tests never share
     * a sandbox.
     */
    @Test
    @Config(instrumentedPackages = ["me.didit.sdk.transactions.nativewallet"])
    fun walletOwnershipActionOpensTheWalletScreenWhoseSelfDeclarationUpdatesTheTransaction() {
        // The payment goes to a crypto wallet, so the result carries a wallet ownership action and
        // DiditSdk starts the wallet screen.
        val result = submit(selfHostedWithdrawal)
        assertEquals(DiditTransactionActionRequired.TYPE_WALLET_OWNERSHIP, result.actionRequired?.type)
        val intent = startedActivity()
        assertEquals(WalletOwnershipActivity::class.java.name, intent.component?.className)
        // use closes the scenario once the update has arrived.
        ActivityScenario.launch<WalletOwnershipActivity>(intent).use {
            run.click("Self-declaration")
            run.click("I declare that I own and control this wallet.")
            run.click("Confirm")
            run.click("Continue")
            run.await("the transaction's update") { updated != null }
        }
        // The callback receives status Approved, and the server records the single proof as
        // DECLARED.
        assertEquals(DiditTransactionResult(result.transactionId, "Approved", "COMPLETED", null), updated)
        assertEquals("DECLARED", run.server.travelRule.widgets.values.single().proofs.single().status)
    }

    @Test
    @Config(instrumentedPackages = ["me.didit.sdk.transactions.customtab"])
    fun withoutTheNativeScreenTheActionOpensInACustomTabAndThePollFollowsTheReturn() {
        // A host activity is built so that its lifecycle can later act out the user's return from
        // the tab.
        val result = submit(selfHostedWithdrawal, nativeWallet = false)
        val host = Robolectric.buildActivity(Activity::class.java).setup()
        // The tab opens asynchronously, so the test waits for a started activity before reading
        // its intent.
        run.await("the custom tab") { shadowOf(ApplicationProvider.getApplicationContext<Application>()).peekNextStartedActivity() != null }
        val intent = startedActivity()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(result.actionRequired!!.url, intent.dataString)
        // The hosted page declares through the same widget API, then the customer comes back to the app.
        val widgetToken = run.server.travelRule.widgets.keys.single()
        // The widget token is the only one the server holds, created for this action; the
        // declaration is made through it directly.
        runBlocking { WalletOwnershipApi.initiateProof("https://$API_HOST", widgetToken, WalletProofMethod.SELF_DECLARATION) }
        // Running the host through stop, restart and resume acts out the return to the app, after
        // which the poll reports the update.
        host.pause().stop().restart().start().resume()
        run.await("the transaction's update") { updated != null }
        assertEquals("Approved", (updated as DiditTransactionResult).status)
    }
}

