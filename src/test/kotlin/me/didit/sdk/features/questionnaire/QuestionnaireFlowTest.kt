package me.didit.sdk.features.questionnaire

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import me.didit.sdk.DiditSdk
import me.didit.sdk.DiditSdkState
import me.didit.sdk.HostRun
import me.didit.sdk.VerificationResult
import me.didit.sdk.VerificationStatus
import me.didit.sdk.features.poa.PickedFiles
import me.didit.sdk.features.poa.jpeg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import verificationserver.Session

/** The questionnaire step from DiditSdk's start, against the server's stand-in (stubs/server, QuestionnaireRoutes.kt). */
@RunWith(RobolectricTestRunner::class)
class QuestionnaireFlowTest {
    @get:Rule val run = HostRun()

    @Before fun newProcess() = PickedFiles.freshProcess()

    @Test
    fun eachKindOfAnswerIsGivenAndSubmitted() {
        val session = start("questionnaire")
        dbg("start")
        run.click("Select an option")
        run.click("Teacher")
        type("Your answer", "Ana Garcia")
        dbg("type(Your answer, Ana Garcia)")
        type("Enter a number", "2500")
        dbg("type(Enter a number, 2500)")
        run.click("Select a date")
        answer<DatePickerDialog> { updateDate(1990, 4, 17) }
        dbg("answer<DatePickerDialog> { updateDate(1990, 4, 17) }")
        run.click("Select a time")
        answer<TimePickerDialog> { updateTime(18, 30) }
        dbg("answer<TimePickerDialog> { updateTime(18, 30) }")
        run.click("Salary")
        dbg("run.click(Salary)")
        run.click("Cards")
        run.click("Deposits")
        dbg("run.click(Teacher)")
        run.click("Select country")
        type("Search", "Spain")
        run.click("Spain (+34)")
        dbg("run.click(Spain)")
        type("Phone number", "2025550123")
        dbg("type(Phone number, 2025550123)")
        run.click("Add an image")
        run.click("Take a photo")
        PickedFiles.takePhoto(run, jpeg(BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().run { color = Color.WHITE; fillRect(0, 0, 320, 120); color = Color.BLUE; drawLine(20, 90, 300, 30) }
        }))
        run.click("Submit")
        finish(VerificationStatus.APPROVED)
        val answers = session.state["questionnaire"] as JsonObject
        assertEquals(
            listOf("\"Ana Garcia\"", "2500.0", "\"1990-05-17\"", "\"18:30\"", "\"salary\"", "[\"cards\",\"deposits\"]", "\"teacher\"", "\"ESP\"",
                "{\"countryCode\":\"US\",\"callingCode\":\"1\",\"number\":\"2025550123\"}", "1"),
            listOf("name", "income", "born", "call", "funds", "products", "job", "country", "phone").map { answers["q-$it"].asJsonObject["value"].toString() } +
                answers["q-signature"].asJsonObject["files"].toString(),
        )
    }

    @Test
    fun anAnswerThatHidesARequiredQuestionLetsTheFormPassWithoutIt() {
        val session = start("questionnaire-branching")
        run.click("Yes")
        run.await("the employer question") { run.shows("EMPLOYER *") }
        run.click("No")
        run.await("the employer question to go") { !run.shows("EMPLOYER *") }
        run.click("Submit")
        finish(VerificationStatus.APPROVED)
        val answers = session.state["questionnaire"] as JsonObject
        assertEquals("\"no\"", answers["q-employed"].asJsonObject["value"].toString())
        assertFalse(answers.has("q-employer"))
    }

    @Test
    fun aRequiredAnswerLeftEmptyIsAskedForBeforeAnythingIsSent() {
        val session = start("questionnaire-branching")
        run.click("Yes")
        run.click("Submit")
        run.await("the inline error") { run.shows("Employer is required") }
        assertEquals("QUESTIONNAIRE", session.currentStep)
        type("Your answer", "Acme")
        run.click("Submit")
        finish(VerificationStatus.APPROVED)
        assertEquals("\"Acme\"", (session.state["questionnaire"] as JsonObject)["q-employer"].asJsonObject["value"].toString())
    }

    private fun dbg(what: String) {
        val out = mutableListOf<String>()
        fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
            val e = n.config.getOrElseNullable(androidx.compose.ui.semantics.SemanticsProperties.EditableText) { null }
            val t = n.config.getOrElseNullable(androidx.compose.ui.semantics.SemanticsProperties.Text) { null }
            if (e != null) out += "E:" + e.text else if (t != null) out += t.joinToString { it.text }
            n.children.forEach { walk(it) }
        }
        run.compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().forEach { walk(it) }
        println("DEBUG $what: " + out.joinToString(" | "))
    }

    private fun start(workflow: String): Session {
        DiditSdk.startVerification(workflowId = workflow, vendorData = "q-1", onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        run.launchUi()
        run.click("Start verification")
        return run.server.sessions.ofVendor(run.server.workflows[workflow]!!, "q-1").single()
    }

    private fun finish(status: VerificationStatus) {
        try { run.await("the end of the flow") { run.shows("Continue") } } catch (e: Throwable) { println("DEBUG " + run.compose.onAllNodes(androidx.compose.ui.test.isRoot()).printToString(Int.MAX_VALUE)); throw e }
        run.click("Continue")
        assertEquals(status, (run.awaitResult() as VerificationResult.Completed).session.status)
    }

    /** Types into the text field that shows [placeholder]. */
    private fun type(placeholder: String, text: String) {
        run.await("the field \"$placeholder\"") { run.shows(placeholder) }
        val field = run.compose.onNode(hasSetTextAction() and hasText(placeholder))
        runCatching { field.performScrollTo() } // where the field sits in a scrolling column
        field.performTextInput(text)
    }

    /** Sets the native dialog that the input opened, as the user would, and confirms it with its OK button. */
    private inline fun <reified T : AlertDialog> answer(set: T.() -> Unit) {
        run.await("the ${T::class.simpleName}") { (ShadowDialog.getLatestDialog() as? T)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as T
        dialog.set()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        run.await("the dialog to close") { !dialog.isShowing }
    }
}
