package me.didit.sdk.features.face

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.math.hypot
import kotlinx.coroutines.launch
import me.didit.sdk.HostRun
import me.didit.sdk.R
import me.didit.sdk.features.face.ui.uploadCapturedPhoto
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * What the user, their camera and the active-liveness page's script do in the face step, for FaceStepTest and the
 * example host. The camera is a device that doesn't run here, and Robolectric's WebView runs no page: the user's
 * photo goes where the capture screen hands the camera's picture, and the page's part is done over HTTPS, its
 * result going to the WebView's own client. The coordinator and the WebView are found in the screen's composition.
 */
class FaceUser(private val run: HostRun) {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Waits for [text] to show, the screens' clock moving on in small steps meanwhile (their delays, a toast's life). */
    fun awaitText(text: String) = run.await("\"$text\"") { run.compose.mainClock.advanceTimeBy(100); run.shows(text) }

    /** At the capture screen's manual shutter (no face detector plug-in here), [photo] is handed on as the camera's would be. */
    fun takePhoto(photo: Bitmap) {
        awaitText(app.getString(R.string.face_instruction_place_head_photo))
        val coordinator = checkNotNull(run.remembered<FaceCoordinator>()) { "No face step" }
        coordinator.didCaptureFace(photo)
        coordinator.viewModelScope.launch { uploadCapturedPhoto(coordinator, photo, emptyList(), isAuto = false) }
    }

    /** Goes through the face step as a user whose face shows well: a selfie, or the active-liveness page, then its upload. */
    fun passFaceStep() {
        // The user lets the app use the camera (the permission dialog is the system's).
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        run.click(app.getString(R.string.face_intro_continue))
        if (run.remembered<FaceCoordinator>()!!.isActiveLiveness()) {
            println("  active-liveness page: ${playLivenessPage()}")
        } else {
            takePhoto(selfie())
            println("  selfie handed on at the manual shutter (no camera here)")
            // The upload sheet shows its result a moment, then the flow moves on.
            awaitText(app.getString(R.string.face_upload_success))
            run.await("the next step") { run.compose.mainClock.advanceTimeBy(100); !run.shows(app.getString(R.string.face_upload_success)) }
        }
    }

    /**
     * Plays the active-liveness page that the WebView was given: fetches it, takes a frame for each step of its
     * challenge (made by [frame] from the step and the method), posts them as its script does, and hands the page's
     * final navigation to the WebView's client. Returns that navigation's address.
     */
    fun playLivenessPage(frame: (step: String, method: String) -> BufferedImage = ::honestFrame): String {
        var webView: WebView? = null
        run.await("the active-liveness WebView") { run.compose.waitForIdle(); run.remembered<WebView>().also { webView = it } != null }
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
        val next = http.newCall(submit).execute().use { JSONObject(it.body!!.string()).getString("redirect") }
        val url = pageUrl.resolve(next).toString()
        // The page's navigation reaches the WebView's own client, as the browser engine hands it over.
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        check(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView!!, request)) { "The WebView let $url load" }
        return url
    }

    companion object {
        private val http = OkHttpClient()

        /** A portrait: a lit oval face on a grey ground, all scaled by [luma]. */
        fun selfie(luma: Double = 1.0): Bitmap {
            val w = 480
            val h = 640
            val pixels = IntArray(w * h) { i ->
                val inFace = hypot((i % w - w / 2) / 150.0, (i / w - h / 2) / 200.0) < 1
                val (r, g, b) = if (inFace) Triple(215, 175, 150) else Triple(110, 110, 115)
                android.graphics.Color.rgb((r * luma).toInt(), (g * luma).toInt(), (b * luma).toInt())
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
        }

        /** A camera frame: a lit face (an oval) on a grey ground, its centre at [x] of the width, lit by [light]. */
        fun frame(x: Double, light: Color? = null) = BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().run {
                color = Color(90, 90, 90); fillRect(0, 0, 320, 240)
                color = Color(200, 160, 140); fillOval((x * 320).toInt() - 50, 50, 100, 140)
                light?.let { color = Color(it.red, it.green, it.blue, 80); fillRect(0, 0, 320, 240) }
                dispose()
            }
        }

        /** What the camera sees when the user does as the page asks: turns their head, or is lit by the screen's colour. */
        fun honestFrame(step: String, method: String): BufferedImage = when (method) {
            "FLASHING" -> frame(0.5, Color.decode(step))
            else -> frame(mapOf("left" to 0.3, "right" to 0.7)[step] ?: 0.5)
        }
    }
}
