/*
 * The NFC step's screen for the example host (workflow "nfc"): the SDK's NFC module is absent, so the step says NFC
 * is not supported; the user closes the verification and confirms the exit, which ends it Cancelled.
 */
package example

val nfcScreens = listOf(
    Screen("NFC not supported", "NFC is not supported on this device") {
        click("Close")
        click("Exit")
    },
)
