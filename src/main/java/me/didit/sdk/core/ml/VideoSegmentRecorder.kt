package me.didit.sdk.core.ml

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock
import android.view.Surface
import androidx.core.content.ContextCompat
import me.didit.sdk.core.utils.SdkLogger
import java.io.File

/**
 * Records the camera frames handed to [processFrame] into short MP4 segments (H.264, with AAC
 * from the microphone when [audioEnabled] and the permission is granted). The OCR and face
 * uploads attach the segments that [stop] returns.
 *
 * A new segment starts every [SEGMENT_DURATION_MS]; only the last [MAX_SEGMENTS] are kept.
 * Frames arrive on the camera thread, [start]/[stop]/[cleanup] on the main thread.
 */
class VideoSegmentRecorder(
    private val context: Context,
    private val audioEnabled: Boolean,
) {
    private val lock = Any()
    private val outputDir = File(context.cacheDir, "DiditVideo")
    private val segments = ArrayDeque<File>()

    private var isRecording = false
    private var recorder: MediaRecorder? = null
    private var surface: Surface? = null
    private var currentFile: File? = null
    private var segmentStartedAt = 0L

    /** Starts recording; the first frame fixes the video size. Earlier segments are discarded. */
    fun start() {
        synchronized(lock) {
            if (isRecording) return
            releaseRecorder(keep = false)
            deleteSegments()
            isRecording = true
        }
    }

    /** Appends one frame to the current segment, opening a new segment when the last one is full. */
    fun processFrame(bitmap: Bitmap) {
        synchronized(lock) {
            if (!isRecording) return
            val now = SystemClock.elapsedRealtime()
            if (recorder != null && now - segmentStartedAt >= SEGMENT_DURATION_MS) {
                releaseRecorder(keep = true)
            }
            if (recorder == null && !openSegment(bitmap.width, bitmap.height, now)) return
            val target = surface ?: return
            try {
                val canvas = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    target.lockHardwareCanvas()
                } else {
                    target.lockCanvas(null)
                }
                try {
                    canvas.drawBitmap(bitmap, null, Rect(0, 0, canvas.width, canvas.height), null)
                } finally {
                    target.unlockCanvasAndPost(canvas)
                }
            } catch (e: Exception) {
                SdkLogger.warning { "[VideoSegmentRecorder] Frame dropped: ${e.message}" }
            }
        }
    }

    /** Stops recording and returns the finished segments, oldest first (empty when none). */
    fun stop(): List<File> {
        synchronized(lock) {
            if (isRecording) releaseRecorder(keep = true)
            isRecording = false
            val finished = segments.filter { it.exists() && it.length() > 0 }
            segments.clear()
            return finished
        }
    }

    /** Stops recording and deletes everything recorded so far. */
    fun cleanup() {
        synchronized(lock) {
            isRecording = false
            releaseRecorder(keep = false)
            deleteSegments()
        }
    }

    private fun openSegment(frameWidth: Int, frameHeight: Int, now: Long): Boolean {
        if (frameWidth <= 0 || frameHeight <= 0) return false
        // H.264 encoders want even sizes; large frames are scaled down to MAX_VIDEO_SIDE.
        val scale = minOf(1f, MAX_VIDEO_SIDE.toFloat() / maxOf(frameWidth, frameHeight))
        val width = ((frameWidth * scale).toInt() / 2 * 2).coerceAtLeast(2)
        val height = ((frameHeight * scale).toInt() / 2 * 2).coerceAtLeast(2)
        outputDir.mkdirs()
        val file = File(outputDir, "segment_${System.currentTimeMillis()}_${segments.size}.mp4")
        val withAudio = audioEnabled && ContextCompat.checkSelfPermission(
            context, Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
        val mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }
        return try {
            if (withAudio) mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setOutputFile(file.absolutePath)
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            mediaRecorder.setVideoSize(width, height)
            mediaRecorder.setVideoFrameRate(FRAME_RATE)
            mediaRecorder.setVideoEncodingBitRate(VIDEO_BIT_RATE)
            if (withAudio) mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.prepare()
            surface = mediaRecorder.surface
            mediaRecorder.start()
            recorder = mediaRecorder
            currentFile = file
            segmentStartedAt = now
            true
        } catch (e: Exception) {
            SdkLogger.error { "[VideoSegmentRecorder] Could not start a segment: ${e.message}" }
            surface = null
            mediaRecorder.release()
            file.delete()
            false
        }
    }

    /** Ends the open segment; with [keep] a finished file joins [segments], otherwise it is deleted. */
    private fun releaseRecorder(keep: Boolean) {
        val mediaRecorder = recorder ?: return
        val file = currentFile
        recorder = null
        surface = null
        currentFile = null
        val finished = try {
            mediaRecorder.stop()
            true
        } catch (e: RuntimeException) {
            // stop() throws when no frame reached the segment; its file is unusable.
            false
        } finally {
            mediaRecorder.release()
        }
        if (file == null) return
        if (keep && finished) {
            segments.addLast(file)
            while (segments.size > MAX_SEGMENTS) segments.removeFirst().delete()
        } else {
            file.delete()
        }
    }

    private fun deleteSegments() {
        segments.forEach { it.delete() }
        segments.clear()
    }

    private companion object {
        const val SEGMENT_DURATION_MS = 5_000L
        const val MAX_SEGMENTS = 3
        const val MAX_VIDEO_SIDE = 720
        const val FRAME_RATE = 30
        const val VIDEO_BIT_RATE = 2_000_000
    }
}
