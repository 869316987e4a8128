/*
 * The KYB step's screens for the example host (workflow "kyb"): the user finds Northwind Trading Ltd in the stand-in's
 * company registry (stubs/server/registry), confirms the registry's record, waits for the company checks, uploads
 * one PDF per document group (made in code, handed over through the file picker) and lets the prefilled director
 * skip her own verification.
 */
package example

import me.didit.sdk.features.kyb.kybFramesOnMainThread
import me.didit.sdk.features.kyb.searchInTheUk
import me.didit.sdk.features.kyb.skipDirectorsVerification
import me.didit.sdk.features.kyb.tap
import me.didit.sdk.features.kyb.uploadKybDocument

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
        skipDirectorsVerification("Alice Morgan")
    },
)
