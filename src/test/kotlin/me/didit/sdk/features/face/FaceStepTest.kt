package me.didit.sdk.features.face

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.runtime.tooling.CompositionData
import androidx.compose.runtime.tooling.CompositionGroup
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.math.hypot
import kotlinx.coroutines.launch
import me.didit.sdk.DiditSdk
import me.didit.sdk.DiditSdkState
import me.didit.sdk.HostRun
import me.didit.sdk.R
import me.didit.sdk.VerificationResult
import me.didit.sdk.features.face.ui.uploadCapturedPhoto
import me.didit.sdk.ui.VerificationActivity
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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

    /** The compositions of the verification activity, collected as a layout inspector does. */
    private val compositions = mutableSetOf<CompositionData>()

    @Before fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback { activity, stage ->
            if (stage == Stage.CREATED && activity is VerificationActivity) {
                activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
                    .setTag(androidx.compose.ui.R.id.inspection_slot_table_set, compositions)
            }
        }
    }

    private lateinit var session: Session

    private fun openFaceIntro(workflowId: String): ActivityScenario<VerificationActivity> {
        DiditSdk.startVerification(workflowId = workflowId, onResult = run.onResult)
        run.awaitState(DiditSdkState.Ready)
        session = run.server.sessions.byToken(DiditSdk.sessionToken)!!
        val ui = run.launchUi()
        run.click(string(R.string.start_continue))
        run.click(string(R.string.face_intro_continue))
        return ui
    }

    @Test fun passiveSelfieIsAnalysedThenMatchedInTheBackground() {
        openFaceIntro("face-passive")
        takePhoto(selfie(luma = 1.0))
        awaitText(string(R.string.face_upload_success))
        awaitText(string(R.string.face_processing_title))
        // No document photo in this workflow to match the selfie against: the server leaves it for review.
        awaitText(string(R.string.done_pending_title))
        assertEquals("FINISHED", session.currentStep)
    }

    @Test fun darkSelfieIsRefusedWithItsFeedbackMessage() {
        openFaceIntro("face-passive")
        takePhoto(selfie(luma = 0.3))
        awaitText(string(R.string.resubmit_reason_low_face_luminance))
        assertTrue(run.shows(string(R.string.face_upload_retry)))
        assertEquals("LIVENESS", session.currentStep)
    }

    /**
     * The capture screen with the manual shutter (no face detector plug-in here). The camera is a device that doesn't
     * run here, so the test hands [photo] on as the screen's capture callback does with the camera's picture.
     */
    private fun takePhoto(photo: Bitmap) {
        awaitText(string(R.string.face_instruction_place_head_photo))
        val coordinator = compositions.firstNotNullOf { c -> c.compositionGroups.firstNotNullOfOrNull(::faceCoordinatorIn) }
        coordinator.didCaptureFace(photo)
        coordinator.viewModelScope.launch { uploadCapturedPhoto(coordinator, photo, emptyList(), isAuto = false) }
    }

    private fun faceCoordinatorIn(group: CompositionGroup): FaceCoordinator? =
        group.data.firstNotNullOfOrNull { it as? FaceCoordinator } ?: group.compositionGroups.firstNotNullOfOrNull(::faceCoordinatorIn)

    /** A portrait: a lit oval face on a grey ground, all scaled by [luma]. */
    private fun selfie(luma: Double): Bitmap {
        val w = 480
        val h = 640
        val pixels = IntArray(w * h) { i ->
            val inFace = hypot((i % w - w / 2) / 150.0, (i / w - h / 2) / 200.0) < 1
            val (r, g, b) = if (inFace) Triple(215, 175, 150) else Triple(110, 110, 115)
            android.graphics.Color.rgb((r * luma).toInt(), (g * luma).toInt(), (b * luma).toInt())
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    @Test fun activeLivenessHeadTurnsFinishTheSession() {
        val webView = awaitWebView(openFaceIntro("face-active-3d"))
        val redirect = playPage(webView) { step, _ -> face(x = mapOf("left" to 0.3, "right" to 0.7)[step] ?: 0.5) }
        assertTrue(redirect, redirect.endsWith("/sdk-result?status=success"))
        deliver(webView, redirect)
        awaitText(string(R.string.done_approved_title))
        run.click(string(R.string.done_continue))
        run.await("the result") { run.compose.waitForIdle(); run.result != null }
        assertTrue(run.result is VerificationResult.Completed)
        assertEquals("FINISHED", session.currentStep)
    }

    @Test fun activeLivenessFlashesNotReflectedShowTheServersMessage() {
        val webView = awaitWebView(openFaceIntro("face-flashing"))
        val redirect = playPage(webView) { _, _ -> face(x = 0.5) }
        deliver(webView, redirect)
        awaitText("The light on your face did not follow the screen. Please try again.")
        assertTrue(run.shows(string(R.string.face_intro_continue)))
        assertEquals("LIVENESS", session.currentStep)
    }

    /** Waits for [text] to show, the screens' clock moving on in small steps meanwhile (their delays, a toast's life). */
    private fun awaitText(text: String) = run.await("\"$text\"") { run.compose.mainClock.advanceTimeBy(100); run.shows(text) }

    /** The WebView that the face step opened for active liveness. */
    private fun awaitWebView(ui: ActivityScenario<VerificationActivity>): WebView {
        var found: WebView? = null
        run.await("the active-liveness WebView") {
            run.compose.waitForIdle()
            ui.onActivity { found = find(it.window.decorView) }
            found != null
        }
        return found!!
    }

    private fun find(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    /**
     * Does what the page's script does in a browser: fetches the page the WebView was given, takes a frame for each
     * step of its challenge (made by [frame] from the step and the method), posts them, and returns where the page
     * then goes.
     */
    private fun playPage(webView: WebView, frame: (step: String, method: String) -> BufferedImage): String {
        val pageUrl = shadowOf(webView).lastLoadedUrl.toHttpUrl()
        val page = http.newCall(Request.Builder().url(pageUrl).build()).execute().use { it.body!!.string() }
        val challenge = JSONObject(page.substringAfter("id=\"challenge\">").substringBefore("</script>"))
        val form = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("challenge", challenge.getString("id"))
        val steps = challenge.getJSONArray("steps")
        for (i in 0 until steps.length()) {
            val jpeg = ByteArrayOutputStream().also { ImageIO.write(frame(steps.getString(i), challenge.getString("method")), "jpg", it) }
            form.addFormDataPart("frame_$i", "$i.jpg", jpeg.toByteArray().toRequestBody("image/jpeg".toMediaType()))
        }
        val submit = Request.Builder().url(pageUrl.resolve(challenge.getString("submit"))!!).post(form.build()).build()
        val redirect = http.newCall(submit).execute().use { JSONObject(it.body!!.string()).getString("redirect") }
        return pageUrl.resolve(redirect).toString()
    }

    /** The page's navigation to [url] reaches the WebView's own client, as a browser engine would hand it over. */
    private fun deliver(webView: WebView, url: String) {
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request))
    }

    /** A lit face (an oval) on a grey ground, its centre at [x] of the width. */
    private fun face(x: Double, tint: Color? = null) = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB).apply {
        createGraphics().run {
            color = Color(90, 90, 90); fillRect(0, 0, 320, 240)
            color = Color(200, 160, 140); fillOval((x * 320).toInt() - 50, 50, 100, 140)
            tint?.let { color = it; fillRect(0, 0, 320, 240) }
            dispose()
        }
    }

    private companion object {
        val http = OkHttpClient()
    }
}
