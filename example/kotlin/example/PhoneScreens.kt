/*
 * The phone step's screens for the example host (workflow "phone"): the user picks Spain, one of the countries the
 * workflow offers, types a mobile number, has the code sent by the country's default channel (WhatsApp) and types
 * the code that the stand-in put in its outbox.
 */
package example

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput

val phoneScreens = listOf(
    Screen("phone", "Verify your phone number") {
        click("Select country")
        click("Spain (+34)")
        compose.onNode(hasSetTextAction()).performTextInput("612 345 678")
        click("Send code via WhatsApp")
        await("the sent code") { server.outbox.isNotEmpty() && shows("Verify") }
        println("  code sent to the phone: ${server.outbox.last().code}")
        compose.onNode(hasSetTextAction()).performTextInput(server.outbox.last().code!!)
    },
)
