/*
 * Runs the wallet ownership flow end to end. Each test opens a widget on the server with
 * run.server.travelRule, presents its token through DiditSdk, and taps through the screens with
 * HostRun's click and await helpers. The outcome passed to onComplete is read from completed, and
 * the server's proof records confirm what the flow submitted.
 */
package me.didit.sdk.walletownership

import android.app.Application
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valtatix.appkit.client.StandInWallet
import me.didit.sdk.DiditSdk
import me.didit.sdk.HostRun
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import verificationserver.ChainTransfer
import verificationserver.WalletWidget
import verificationserver.travelRule

/**
 * DiditSdk.presentWalletOwnership → WalletOwnershipActivity against the server's stand-in. DiditSdk keeps the
 * first application context it is given and starts the activity from it, so each test gets a sandbox (a process)
 * of its own through an extra instrumented package that holds no classes.
 */
@RunWith(RobolectricTestRunner::class)
class WalletOwnershipTest {
    @get:Rule val run = HostRun()
    /**
     * Stays null until onComplete fires, so await can wait for any result; then true or false.
     */
    private var completed: Boolean? = null

    /**
     * presentWalletOwnership returns no activity. Robolectric records the intent it starts,
     * nextStartedActivity takes that intent, and checkNotNull fails with a message when nothing
     * was started.
     */
    private fun present(token: String): ActivityScenario<WalletOwnershipActivity> {
        DiditSdk.presentWalletOwnership(token, onComplete = { completed = it })
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        return ActivityScenario.launch(checkNotNull(started) { "Nothing was launched" })
    }

    private fun present(widget: WalletWidget) = present(widget.token)

    @Test
    @Config(instrumentedPackages = ["me.didit.sdk.walletownership.signing"])
    fun messageSignedThroughWalletConnectProvesOwnership() {
        DiditSdk.enableWalletConnect("stand-in-project")
        val widget = run.server.travelRule.openWidget("ETH", StandInWallet.address)
        present(widget).use {
            run.click("Sign a message")
            // The challenge exists only after the server has made a proof; "-" fills in until
            // then.
            run.await("the challenge") { run.shows(widget.proofs.firstOrNull()?.challenge ?: "-") }
            run.click("Sign message")
            // "Connect" approves the wallet in the connect sheet, which has to happen before the
            // message can be signed.
            run.click("Connect")
            run.click("Continue")
            run.await("onCompleted") { completed != null }
        }
        assertEquals(true, completed)
        // single() also checks that exactly one proof was made.
        assertEquals("VERIFIED", widget.proofs.single().status)
    }

    @Test
    @Config(instrumentedPackages = ["me.didit.sdk.walletownership.satoshi"])
    fun satoshiTestRefusesATransactionThatIsNotTheWalletsDeposit() {
        val wallet = "bc1qcvj3533c05rsq82lek6r6hdwrq4p6yw3lh9a2q"
        val widget = run.server.travelRule.openWidget("BTC", wallet)
        present(widget).use {
            run.click("Small test transfer")
            // isNotEmpty keeps single() from throwing while the server has not yet made the proof.
            run.await("the deposit address") { widget.proofs.isNotEmpty() && run.shows(widget.proofs.single().depositAddress!!) }
            val proof = widget.proofs.single()
            val ledger = run.server.travelRule.ledger
            // Both transfers pay the expected amount into the deposit address, but only c3d4 comes
            // from the wallet. a1b2 must be refused and leave the proof PENDING; then c3d4
            // completes it.
            ledger += ChainTransfer("a1b2", "BTC", "bc1qsomeoneelse0000000000000000000000000", proof.depositAddress!!, proof.expectedAmount!!)
            ledger += ChainTransfer("c3d4", "BTC", wallet, proof.depositAddress!!, proof.expectedAmount!!)
            run.compose.onNode(hasSetTextAction()).performTextInput("a1b2")
            run.click("Submit transaction")
            run.await("the refusal") {
                // fetchSemanticsNodes(false) returns a list instead of asserting, so await can
                // keep polling.
                run.compose.onAllNodesWithText("does not send", substring = true).fetchSemanticsNodes(false).isNotEmpty()
            }
            assertEquals("PENDING", proof.status)
            run.compose.onNode(hasSetTextAction()).performTextClearance()
            run.compose.onNode(hasSetTextAction()).performTextInput("c3d4")
            run.click("Submit transaction")
            run.click("Continue")
            run.await("onCompleted") { completed != null }
        }
        assertEquals(true, completed)
    }

    @Test
    @Config(instrumentedPackages = ["me.didit.sdk.walletownership.links"])
    fun expiredAndUnknownLinksEndOnTheirScreens() {
        val expired = run.server.travelRule.openWidget("ETH", StandInWallet.address, ttlSeconds = 0)
        // With ttlSeconds = 0, this short sleep makes sure the widget has expired before it is
        // presented.
        Thread.sleep(5)
        present(expired).use { run.await("the expired screen") { run.shows("Request expired") } }
        // A token the server does not know; tapping "Try again" ends the flow, and the final
        // assertion expects false.
        present("no-such-widget").use {
            run.click("Try again")
            run.await("onCompleted") { completed != null }
        }
        assertEquals(false, completed)
    }
}
