/*
 * Runs the face step, with FaceUser acting for the camera and for the active-liveness page's
 * script. Passive selfies are handed on at the manual shutter, while active liveness is played
 * over HTTP and ends at the WebView's client. Each test checks the screen texts and the server
 * session's currentStep, which is LIVENESS while the step is still open and FINISHED once it is
 * passed.
 */
package me.didit.sdk.features.face

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import me.didit.sdk.DiditSdk
import me.didit.sdk.DiditSdkState
import me.didit.sdk.HostRun
import me.didit.sdk.R
import me.didit.sdk.VerificationResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import verificationserver.Session

/** The face step from the start: passive capture, and active liveness through its web page and /sdk-result. */
@RunWith(AndroidJUnit4::class)
class FaceStepTest {
    @get:Rule val run = HostRun()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private fun string(id: Int) = app.getString(id)
    /**
     * user and session are set in openFaceStep, so every test must call it first.
     */
    private lateinit var user: FaceUser
    private lateinit var session: Session

    /** Starts [workflowId], goes through the start screen and the face step's intro. */
    private fun openFaceStep(workflowId: String) {
        // The camera permission is granted before the step opens, so no permission request
        // interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        user = FaceUser(run)
        DiditSdk.startVerification(workflowId = workflowId, onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        // The server session is looked up by the SDK's token right after Ready.
        session = run.server.sessions.byToken(DiditSdk.sessionToken)!!
        run.launchUi()
        run.click(string(R.string.start_continue))
        run.click(string(R.string.face_intro_continue))
    }

    @Test fun passiveSelfieIsAnalysedThenMatchedInTheBackground() {
        openFaceStep("face-passive")
        user.takePhoto(FaceUser.selfie())
        user.awaitText(string(R.string.face_upload_success))
        user.awaitText(string(R.string.face_processing_title))
        // No document photo in this workflow to match the selfie against: the server leaves it for review.
        user.awaitText(string(R.string.done_pending_title))
        assertEquals("FINISHED", session.currentStep)
    }

    @Test fun darkSelfieIsRefusedWithItsFeedbackMessage() {
        openFaceStep("face-passive")
        // A luma of 0.3 scales every colour to 30 percent, so the face's red of 215 becomes 64.
        user.takePhoto(FaceUser.selfie(luma = 0.3))
        user.awaitText(string(R.string.resubmit_reason_low_face_luminance))
        assertTrue(run.shows(string(R.string.face_upload_retry)))
        assertEquals("LIVENESS", session.currentStep)
    }

    @Test fun activeLivenessHeadTurnsFinishTheSession() {
        openFaceStep("face-active-3d")
        val result = user.playLivenessPage()
        // The returned address is the assertion's message, so a failure shows where the page sent
        // the WebView.
        assertTrue(result, result.endsWith("/sdk-result?status=success"))
        user.awaitText(string(R.string.done_approved_title))
        run.click(string(R.string.done_continue))
        // waitForIdle inside the wait lets the done screen's click reach the result callback.
        run.await("the result") { run.compose.waitForIdle(); run.result != null }
        assertTrue(run.result is VerificationResult.Completed)
        assertEquals("FINISHED", session.currentStep)
    }

    @Test fun activeLivenessFlashesNotReflectedShowTheServersMessage() {
        openFaceStep("face-flashing")
        // Every frame has the face centred and no light on it, so the screen's flashes never show
        // on the face.
        user.playLivenessPage { _, _ -> FaceUser.frame(x = 0.5) }
        user.awaitText("The light on your face did not follow the screen. Please try again.")
        // The intro's continue button shows again, so the step is back at its intro for another
        // try.
        assertTrue(run.shows(string(R.string.face_intro_continue)))
        assertEquals("LIVENESS", session.currentStep)
    }
}
