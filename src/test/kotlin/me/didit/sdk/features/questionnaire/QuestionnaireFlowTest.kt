/*
 * Tests the questionnaire step against what the server stores. start launches a workflow tagged
 * q-1, keeps its ActivityScenario in screen and returns the matching session. finish taps Continue
 * and checks the status the host receives. Answers are given through answerTheClientProfile and
 * two helpers: type finds a field by its placeholder, and answer sets and confirms a native date
 * or time dialog. The tests compare the JSON stored under "questionnaire" for each answer kind,
 * for a branch that hides a required question, and for the inline check that blocks submission.
 */
package me.didit.sdk.features.questionnaire

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import java.awt.Color
import java.awt.image.BufferedImage
import me.didit.sdk.DiditSdk
import me.didit.sdk.DiditSdkState
import me.didit.sdk.HostRun
import me.didit.sdk.VerificationResult
import me.didit.sdk.VerificationStatus
import me.didit.sdk.features.poa.PickedFiles
import me.didit.sdk.features.poa.jpeg
import me.didit.sdk.ui.VerificationActivity
import org.junit.Assert.assertEquals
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

    @Test
    fun eachKindOfAnswerIsGivenAndSubmitted() {
        val session = start("questionnaire")
        run.answerTheClientProfile()
        // The expected JSON lists the question ids in the form's order; the number comes back as
        // 2500.0, and the signature is stored as a count of files rather than its content.
        finish(VerificationStatus.APPROVED)
        // What the server received and kept, in the form's order.
        assertEquals(
            """{"q-job":{"value":"teacher"},"q-name":{"value":"Ana Garcia"},"q-income":{"value":2500.0},"q-born":{"value":"1990-05-17"},""" +
                """"q-call":{"value":"18:30"},"q-funds":{"value":"salary"},"q-products":{"value":["cards","deposits"]},"q-country":{"value":"ESP"},""" +
                """"q-phone":{"value":{"countryCode":"US","callingCode":"1","number":"2025550123"}},"q-signature":{"files":1}}""",
            session.state["questionnaire"].toString(),
        )
    }

    @Test
    fun anAnswerThatHidesARequiredQuestionLetsTheFormPassWithoutIt() {
        val session = start("questionnaire-branching")
        // Yes reveals the required employer question, marked with an asterisk; No removes it
        // again.
        run.click("Yes")
        run.await("the employer question") { run.shows("EMPLOYER *") }
        run.click("No")
        run.await("the employer question to go") { !run.shows("EMPLOYER *") }
        // Submit passes because the hidden question no longer counts as required, so only the
        // visible answer is stored.
        run.click("Submit")
        finish(VerificationStatus.APPROVED)
        assertEquals("""{"q-employed":{"value":"no"}}""", session.state["questionnaire"].toString())
    }

    @Test
    fun aRequiredAnswerLeftEmptyIsAskedForBeforeAnythingIsSent() {
        val session = start("questionnaire-branching")
        run.click("Yes")
        run.click("Submit")
        run.await("the inline error") { run.shows("Employer is required") }
        // The step is unchanged, which shows that the inline check stopped the submission before
        // any request.
        assertEquals("QUESTIONNAIRE", session.currentStep)
        run.type("Your answer", "Acme")
        run.click("Submit")
        finish(VerificationStatus.APPROVED)
        assertEquals("""{"q-employed":{"value":"yes"},"q-employer":{"value":"Acme"}}""", session.state["questionnaire"].toString())
    }

    @Test
    fun aPhotoTakenWhileTheActivityIsRecreatedIsAdded() {
        start("questionnaire")
        run.click("Add an image")
        run.click("Take a photo")
        // With recreated, PickedFiles recreates the activity while the camera is in front; the
        // row's remove mark then shows that the new instance still added the photo.
        PickedFiles.takePhoto(run, signature(), recreated = screen)
        run.await("the photo's row") { run.shows("\u2715") }
    }

    /**
     * Set by start, so only tests that have called start may read it.
     */
    private lateinit var screen: ActivityScenario<VerificationActivity>

    private fun start(workflow: String): Session {
        DiditSdk.startVerification(workflowId = workflow, vendorData = "q-1", onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        // launchUi's scenario is kept so that a test can recreate the activity during the camera
        // step.
        screen = run.launchUi()
        run.click("Start verification")
        // single() fails unless exactly one session of this workflow carries the tag q-1.
        return run.server.sessions.ofVendor(run.server.workflows[workflow]!!, "q-1").single()
    }

    private fun finish(status: VerificationStatus) {
        // Waits for Continue, since the final screen may not be shown yet right after Submit.
        run.await("the end of the flow") { run.shows("Continue") }
        run.click("Continue")
        assertEquals(status, (run.awaitResult() as VerificationResult.Completed).session.status)
    }
}

/**
 * The user's part of the "questionnaire" workflow's client profile (also the example host's QuestionnaireScreens):
 * an answer of each kind, then Submit.
 */
internal fun HostRun.answerTheClientProfile() {
    // The steps follow the form's order from top to bottom, which is also the order in which the
    // stored JSON lists the answers.
    click("Select an option")
    click("Teacher")
    type("Your answer", "Ana Garcia")
    type("Enter a number", "2500")
    click("Select a date")
    // DatePickerDialog counts months from zero, so 4 is May and the stored answer is 1990-05-17.
    answer<DatePickerDialog> { updateDate(1990, 4, 17) }
    click("Select a time")
    answer<TimePickerDialog> { updateTime(18, 30) }
    click("Salary")
    click("Cards")
    click("Deposits")
    click("Select country")
    // Typing into Search narrows the country list so that the entry can be clicked.
    type("Search", "Spain")
    click("Spain (+34)")
    type("Phone number", "2025550123")
    click("Add an image")
    click("Take a photo")
    // Awaiting the photo's row before Submit makes sure the file is attached when the form is
    // sent.
    PickedFiles.takePhoto(this, signature())
    await("the photo's row") { shows("\u2715") }
    click("Submit")
}

/**
 * A white 320 by 120 image with one blue line drawn across it, so the photo is not a blank frame.
 */
private fun signature() = jpeg(BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB).apply {
    createGraphics().run { color = Color.WHITE; fillRect(0, 0, 320, 120); color = Color.BLUE; drawLine(20, 90, 300, 30) }
})

/** Types into the text field that shows [placeholder]. */
private fun HostRun.type(placeholder: String, text: String) {
    await("the field \"$placeholder\"") { shows(placeholder) }
    // Matching both the set-text action and the placeholder singles out one field among several on
    // the form.
    val field = compose.onNode(hasSetTextAction() and hasText(placeholder))
    // performScrollTo throws when the field has no scrolling parent; runCatching ignores that
    // failure so the text is still typed.
    runCatching { field.performScrollTo() } // where the field sits in a scrolling column
    field.performTextInput(text)
}

/** Sets the native dialog that the input opened, as the user would, and confirms it with its OK button. */
private inline fun <reified T : AlertDialog> HostRun.answer(set: T.() -> Unit) {
    // The safe cast yields null for any other kind of dialog, so the wait continues until a dialog
    // of type T is showing.
    await("the ${T::class.simpleName}") { (ShadowDialog.getLatestDialog() as? T)?.isShowing == true }
    val dialog = ShadowDialog.getLatestDialog() as T
    dialog.set()
    // Clicking the positive button applies the value set above, just as tapping OK would for the
    // user.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // The helper returns only once the dialog has closed, so the next click reaches the form and
    // not the dialog.
    await("the dialog to close") { !dialog.isShowing }
}
