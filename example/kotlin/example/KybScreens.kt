/*
 * The KYB step's screens for the example host (workflow "kyb"): the user finds Northwind Trading Ltd in the stand-in's
 * company registry (stubs/server/registry), confirms the registry's record, waits for the company checks, uploads
 * one PDF per document group (made in code, handed over through the file picker) and lets the prefilled director
 * skip her own verification. Where the workflow doesn't let a director skip ("kyb-manual"), the user gives her
 * email instead; she gets a link by mail, so the company waits for her on the associated parties screen, which the
 * user leaves with back (nothing here verifies her).
 */
package example

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import me.didit.sdk.features.kyb.kybFramesOnMainThread
import me.didit.sdk.features.kyb.searchInTheUk
import me.didit.sdk.features.kyb.tap
import me.didit.sdk.features.kyb.type
import me.didit.sdk.features.kyb.uploadKybDocument
import me.didit.sdk.ui.VerificationActivity

val kybScreens = listOf(
    Screen("company search", "Find your company") {
        kybFramesOnMainThread()
        searchInTheUk("northwind")
    },
    Screen("company results", "Select your company") {
        tap("Northwind Trading Ltd")
        tap("Check")
    },
    Screen("company confirmation", "Confirm your company") { tap("Confirm company details") },
    Screen("company checks", "Checking company registries…") {},
    Screen("company documents", "Company documents") {
        uploadKybDocument("incorporation.pdf", "Certificate of Incorporation", "Northwind Trading Ltd", "Company number 08123456")
        await("the second group") { shows("2 / 2") }
        uploadKybDocument("shareholders.pdf", "Shareholder Registry", "Northwind Trading Ltd", "Alice Morgan 100 ordinary shares")
    },
    Screen("key people", "Key people") {
        await("the registry's director") { shows("Alice Morgan") }
        tap("Alice Morgan")
        await("her card") { shows("Save person") }
        if (shows("Skip verification for this party")) {
            tap("Skip verification for this party")
        } else {
            type(1, "alice@northwind.example")
        }
        tap("Save person")
        tap("Continue")
    },
    Screen("associated parties", "Associated parties") {
        await("the party's link") { server.outbox.isNotEmpty() }
        println("  link mailed to ${server.outbox.last().to}")
        // The screen has no close button: the user presses back, then confirms the exit.
        ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<VerificationActivity>().single()
            .onBackPressedDispatcher.onBackPressed()
        tap("Exit")
    },
)
