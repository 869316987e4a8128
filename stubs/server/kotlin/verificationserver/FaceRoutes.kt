/*
 * Face routes of the verification server's stand-in. POST /v1/face/analyze/ takes the passive capture (photo and
 * video segments, as FaceUploadManager sends them): the photo is decoded and measured from its pixels, a bad one is
 * refused with the feedback codes the SDK maps to messages, a good one moves the session on. The web host serves
 * the active-liveness page (ACTIVE_3D: head turns; FLASHING: coloured flashes), which posts the frames it took to
 * the server and ends by going to /sdk-result?status=&code=&message=, the address the SDK's WebView intercepts.
 * A face match or age estimation that follows a liveness step is worked out in the background, as the server
 * would, while the status socket reports it as processing.
 */
package verificationserver

import java.io.ByteArrayInputStream
import java.net.URLEncoder
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.sqrt
import okhttp3.mockwebserver.MockResponse

/** The steps where the user shows their face; the last two also run by themselves after a liveness step. */
private val FACE_STEPS = listOf("LIVENESS", "FACE", "FACE_MATCH", "AGE_ESTIMATION")
private val FACE_FAMILY = setOf("FACE_MATCH", "AGE_ESTIMATION")
private val ACTIVE_METHODS = setOf("ACTIVE_3D", "FLASHING")

private const val FACE_PHOTO = "face_photo"
private const val CHALLENGE = "active_liveness"
/** Where the document route keeps the front side it read (JPEG bytes), the reference for a face match. */
private const val DOCUMENT_FRONT = "document_front"

private const val MIN_SIDE = 200
private const val MIN_LUMA = 60.0
private const val MAX_LUMA = 200.0
private const val MIN_CONTRAST = 15.0
private const val MIN_MATCH = 0.5
private const val THUMB = 24

/** What the server reads from a picture: its size, mean luma and its spread, mean colour, where the bright part sits. */
private class Picture(
    val width: Int, val height: Int,
    val luma: Double, val contrast: Double,
    val red: Double, val green: Double, val blue: Double,
    /** Horizontal centre of the pixels brighter than the mean (the lit face on a darker ground), 0..1. */
    val brightCentre: Double,
    /** Luma on a THUMB×THUMB grid, for comparing two faces. */
    val thumb: DoubleArray,
) {
    /** The feedback code a face photo is refused with, or null when it can be analysed. */
    fun faceProblem(): String? = when {
        minOf(width, height) < MIN_SIDE -> "LOW_FACE_QUALITY"
        luma < MIN_LUMA -> "LOW_FACE_LUMINANCE"
        luma > MAX_LUMA -> "HIGH_FACE_LUMINANCE"
        contrast < MIN_CONTRAST -> "NO_FACE_DETECTED"
        else -> null
    }

    /** Correlation of the two thumbnails (1: same picture, 0: unrelated). */
    fun similarity(other: Picture): Double {
        fun centred(a: DoubleArray) = a.average().let { m -> DoubleArray(a.size) { a[it] - m } }
        val x = centred(thumb)
        val y = centred(other.thumb)
        val norm = sqrt(x.sumOf { it * it } * y.sumOf { it * it })
        return if (norm == 0.0) 0.0 else x.indices.sumOf { x[it] * y[it] } / norm
    }

    companion object {
        /** Decodes [bytes] (JPEG, PNG, …) and measures it; null when it isn't a picture. */
        fun read(bytes: ByteArray): Picture? {
            val image = runCatching { ImageIO.read(ByteArrayInputStream(bytes)) }.getOrNull() ?: return null
            val w = image.width
            val h = image.height
            val n = 64
            val lumas = DoubleArray(n * n)
            var r = 0.0; var g = 0.0; var b = 0.0
            for (i in 0 until n * n) {
                val rgb = image.getRGB((i % n) * w / n, (i / n) * h / n)
                val pr = (rgb shr 16 and 255).toDouble(); val pg = (rgb shr 8 and 255).toDouble(); val pb = (rgb and 255).toDouble()
                r += pr; g += pg; b += pb
                lumas[i] = 0.299 * pr + 0.587 * pg + 0.114 * pb
            }
            val mean = lumas.average()
            val spread = sqrt(lumas.sumOf { (it - mean) * (it - mean) } / lumas.size)
            val bright = lumas.indices.filter { lumas[it] > mean }
            val centre = if (bright.isEmpty()) 0.5 else bright.sumOf { (it % n + 0.5) / n } / bright.size
            val thumb = DoubleArray(THUMB * THUMB) { i -> lumas[(i / THUMB) * n / THUMB * n + (i % THUMB) * n / THUMB] }
            return Picture(w, h, mean, spread, r / lumas.size, g / lumas.size, b / lumas.size, centre, thumb)
        }
    }
}

/** An active-liveness challenge the page shows: head turns (ACTIVE_3D) or screen colours (FLASHING), one frame each. */
private class Challenge(val id: String, val method: String, val steps: List<String>)

private val FLASH_CHANNEL = mapOf("#ff0000" to 0, "#00ff00" to 1, "#0000ff" to 2)
private val PROMPTS = mapOf("center" to "Look at the camera", "left" to "Turn your head to the left", "right" to "Turn your head to the right")

fun RouteTable.faceRoutes() {
    // Multipart: is_photo_auto_captured, locale, image (JPEG), video_<i> (MP4), fingerprint fields → NextStepResponse
    post("/v1/face/analyze/") { call ->
        val session = call.session
        session.expect(*FACE_STEPS.toTypedArray())
        val method = session.workflow.settings.get("face_liveness_method")?.asString
        if (session.currentStep == "LIVENESS" && method in ACTIVE_METHODS) {
            throw HttpError(400, "This session's liveness check ($method) runs on the active-liveness page")
        }
        val parts = call.parts
        parts.filterKeys { it.startsWith("video_") }.forEach { (name, part) ->
            // An MP4 (ISO base media file) opens with its "ftyp" box.
            if (part.bytes.size < 8 || String(part.bytes, 4, 4, Charsets.ISO_8859_1) != "ftyp") throw HttpError(400, "$name is not an MP4 video")
        }
        val photo = Picture.read(parts["image"]?.bytes ?: throw HttpError(400, "image is required"))
            ?: throw HttpError(400, "The photo could not be decoded")
        photo.faceProblem()?.let { code ->
            call.server.log("face photo refused for session ${session.id}: $code")
            return@post json(400, mapOf("detail" to "The photo can't be analysed: $code", "feedback_codes" to listOf(code)))
        }
        session.state[FACE_PHOTO] = photo
        faceStepDone(call.server, session)
        json(200, session.nextStep())
    }

    // The active-liveness page the SDK opens in its WebView (…?client=didit-sdk).
    get("/{lang}/session/{token}", host = WEB_HOST) { call ->
        val session = call.server.sessions.byToken(call.param("token"))
        val method = session?.workflow?.settings?.get("face_liveness_method")?.asString
        val refusal = when {
            session == null -> "session_not_found"
            session.status == "Expired" -> "session_expired"
            session.status in FINAL_STATUSES || session.currentStep !in FACE_STEPS -> "invalid_step"
            method !in ACTIVE_METHODS -> "invalid_method"
            else -> null
        }
        if (refusal != null) return@get MockResponse().setResponseCode(302).setHeader("Location", sdkResult(refusal, null))
        val steps = if (method == "FLASHING") FLASH_CHANNEL.keys.shuffled() else listOf("center") + listOf("left", "right").shuffled()
        val challenge = Challenge(UUID.randomUUID().toString(), method!!, steps)
        session!!.state[CHALLENGE] = challenge
        val submit = "/${call.param("lang")}/session/${session.token}/liveness/"
        val challengeJson = gson.toJson(mapOf("id" to challenge.id, "method" to method, "steps" to steps, "prompts" to PROMPTS, "submit" to submit))
        MockResponse().setResponseCode(200).setHeader("Content-Type", "text/html; charset=utf-8")
            .setBody(livenessPage(call.param("lang"), challengeJson))
    }

    // The page's frames: challenge, frame_<i> (JPEG, one per step) → {"redirect": "/sdk-result?…"}
    post("/{lang}/session/{token}/liveness/", host = WEB_HOST) { call ->
        val session = call.server.sessions.byToken(call.param("token"))
            ?: return@post json(200, mapOf("redirect" to sdkResult("session_not_found", null)))
        val challenge = session.state[CHALLENGE] as? Challenge
        if (challenge == null || challenge.id != call.parts["challenge"]?.text) {
            return@post json(200, mapOf("redirect" to sdkResult("liveness_failed", "The check has expired. Please try again.")))
        }
        session.state.remove(CHALLENGE)
        val frames = challenge.steps.indices.map { i -> call.parts["frame_$i"]?.bytes?.let(Picture::read) }
        val failure = when {
            frames.any { it == null } -> "Not every frame of the check arrived."
            frames.any { it!!.faceProblem() != null } -> "Your face could not be seen clearly. Please try again in good light."
            challenge.method == "FLASHING" && !followsFlashes(challenge.steps, frames.map { it!! }) ->
                "The light on your face did not follow the screen. Please try again."
            challenge.method == "ACTIVE_3D" && !followsTurns(challenge.steps, frames.map { it!! }) ->
                "Your head did not turn as asked. Please try again."
            else -> null
        }
        if (failure != null) {
            call.server.log("active liveness failed for session ${session.id}: $failure")
            return@post json(200, mapOf("redirect" to sdkResult("liveness_failed", failure)))
        }
        session.state[FACE_PHOTO] = frames.first()!!
        faceStepDone(call.server, session)
        json(200, mapOf("redirect" to "/sdk-result?status=success"))
    }
}

private fun sdkResult(code: String, message: String?): String =
    "/sdk-result?status=error&code=$code" + (message?.let { "&message=" + URLEncoder.encode(it, "UTF-8") } ?: "")

/** Each frame is tinted by the colour the screen showed then: its channel leads the others. */
private fun followsFlashes(colours: List<String>, frames: List<Picture>): Boolean = colours.indices.all { i ->
    val mean = frames[i].let { doubleArrayOf(it.red, it.green, it.blue) }
    val lit = FLASH_CHANNEL.getValue(colours[i])
    mean.indices.all { it == lit || mean[lit] > mean[it] + 20 }
}

/** The face sits left or right of where it was in the first ("center") frame, as each step asked. */
private fun followsTurns(steps: List<String>, frames: List<Picture>): Boolean {
    val centre = frames.first().brightCentre
    return steps.indices.drop(1).all { i ->
        val shift = frames[i].brightCentre - centre
        if (steps[i] == "left") shift < -0.08 else shift > 0.08
    }
}

/**
 * The face step the session waits at is done: move on. A face match or age estimation that follows is worked out
 * in the background from the photo just taken, the socket reporting the session as processing meanwhile.
 */
private fun faceStepDone(server: VerificationServer, session: Session) {
    val step = session.currentStep
    if (step in FACE_FAMILY) decide(session, step)
    session.advance()
    val next = session.currentStep
    if (next !in FACE_FAMILY) return
    session.publish(step, next)
    server.later(Session.PROCESSING_MILLIS) {
        synchronized(session) { if (session.currentStep == next) faceStepDone(server, session) }
    }
}

/** Decides a face match (against the document's picture) or an age estimation. */
private fun decide(session: Session, step: String) {
    val photo = session.state[FACE_PHOTO] as? Picture ?: return session.flag("Declined")
    val reference = (session.state[DOCUMENT_FRONT] as? ByteArray)?.let(Picture::read)
    when {
        // No age model and no reference picture here: a person looks at it, as a reviewer would.
        step == "AGE_ESTIMATION" || reference == null -> session.flag("In Review")
        photo.similarity(reference) < MIN_MATCH -> session.flag("Declined")
    }
}

private fun livenessPage(lang: String, challengeJson: String) = """<!doctype html>
<html lang="$lang"><head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1">
<title>Liveness check</title>
<style>body{margin:0;background:#000;color:#fff;font:18px sans-serif;text-align:center}video{width:100%;max-height:75vh}</style></head>
<body><video autoplay playsinline muted></video><p id="say"></p>
<script type="application/json" id="challenge">$challengeJson</script>
<script>
(async function () {
  var c = JSON.parse(document.getElementById('challenge').textContent);
  var video = document.querySelector('video'), say = document.getElementById('say');
  var end = function (url) { location.replace(url); };
  var fail = function (code, e) { end('/sdk-result?status=error&code=' + code + '&message=' + encodeURIComponent(e.message)); };
  try {
    video.srcObject = await navigator.mediaDevices.getUserMedia({ video: { facingMode: 'user' } });
    await video.play();
  } catch (e) { return fail('camera_error', e); }
  var form = new FormData(), canvas = document.createElement('canvas');
  form.append('challenge', c.id);
  for (var i = 0; i < c.steps.length; i++) {
    if (c.method === 'FLASHING') document.body.style.background = c.steps[i]; else say.textContent = c.prompts[c.steps[i]];
    await new Promise(function (r) { setTimeout(r, 800); });
    canvas.width = video.videoWidth; canvas.height = video.videoHeight;
    canvas.getContext('2d').drawImage(video, 0, 0);
    form.append('frame_' + i, await new Promise(function (r) { canvas.toBlob(r, 'image/jpeg', 0.9); }), i + '.jpg');
  }
  try {
    var answer = await fetch(c.submit, { method: 'POST', body: form });
    end((await answer.json()).redirect);
  } catch (e) { fail('network_error', e); }
})();
</script></body></html>
"""
