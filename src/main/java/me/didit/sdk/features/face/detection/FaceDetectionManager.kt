package me.didit.sdk.features.face.detection

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import me.didit.sdk.core.ml.ModelDownloader
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.face.models.FaceInstruction
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

// Face auto-detection manager
// Orchestrates ML-based face detection, instruction updates, and auto-capture timing
class FaceDetectionManager {

    // Engine (created at runtime via FaceDetectorEngineLoader)
    private var detector: FaceDetectorEngine? = null

    // Observable state
    private val _currentInstruction = MutableStateFlow(FaceInstruction.PLACE_HEAD)
    val currentInstruction: StateFlow<FaceInstruction> = _currentInstruction.asStateFlow()

    private val _alignmentScore = MutableStateFlow(0.0f)
    val alignmentScore: StateFlow<Float> = _alignmentScore.asStateFlow()

    private val _isAutoDetectionEnabled = MutableStateFlow(false)
    val isAutoDetectionEnabled: StateFlow<Boolean> = _isAutoDetectionEnabled.asStateFlow()

    /** Error message from auto-detection initialization, null if successful */
    var autoDetectionFailureReason: String? = null
        private set

    // Auto-capture callback
    var onAutoCapture: (() -> Unit)? = null

    // Instruction change callback
    var onInstructionChange: ((FaceInstruction) -> Unit)? = null

    // State tracking
    private var consecutiveAlignments = 0
    private var consecutiveMoveCloser = 0
    private var consecutiveMisalignments = 0
    private var consecutiveFaceNotFrontal = 0
    private var previousDetection: FaceDetectionResult? = null
    private var alignmentStartTime: Long? = null

    // Grace-pause state: lets alignment timers freeze briefly on transient misses
    private var graceFramesLeft = 0
    private var gracePauseStart: Long? = null

    // --- Tunables (change behaviour here) ---

    /** Capture needs more than this many consecutive aligned frames. */
    private val requiredFrameCount = 25

    /** Minimum elapsed wall-clock time (ms) for alignment before capture. */
    private val minAlignmentDurationMs = 1000L

    /** Max bbox jitter (of width/height) allowed between frames while NOT yet aligned. */
    private val stabilityThresholdTight = 0.02f

    /** Max bbox jitter once alignment has started. */
    private val stabilityThresholdLoose = 0.035f

    /** Factor on the minimum face area while a hold is in progress. */
    private val holdingAreaRelax = 0.8f

    /** Reduction of the minimum confidence while a hold is in progress. */
    private val holdingScoreRelax = 0.05f

    /** Widening of the allowed centre range while a hold is in progress. */
    private val holdingRangeRelax = 0.04f

    /** Frames a started hold survives on non-aligned results without resetting. */
    private val graceFrameLimit = 6

    // -- Frame-processing --

    suspend fun initialize(context: Context) {
        // Set initial instruction immediately
        _currentInstruction.value = FaceInstruction.PLACE_HEAD
        autoDetectionFailureReason = null

        // Create the engine; null means auto-detection is unavailable
        val createdDetector = FaceDetectorEngineLoader.create()
        // When no engine can be created, autoDetectionFailureReason stays null even though
        // auto-detection is disabled.
        if (createdDetector == null) {
            _isAutoDetectionEnabled.value = false
            _currentInstruction.value = FaceInstruction.PLACE_HEAD_PHOTO
            return
        }

        try {
            // Download the model if not already cached
            val modelFile = withContext(Dispatchers.IO) {
                ModelDownloader.ensureFaceModelAvailable(context)
            }

            if (modelFile == null) {
                if (SdkLogger.isEnabled()) {
                    Log.e("VerifySDK", "[FaceDetectionManager] Failed to download face model")
                }
                autoDetectionFailureReason = "Face detection model download failed"
                _isAutoDetectionEnabled.value = false
                _currentInstruction.value = FaceInstruction.PLACE_HEAD_PHOTO
                return
            }

            withContext(Dispatchers.IO) {
                createdDetector.initialize(modelFile, context)
            }
            // The callback and the detector are assigned only after engine initialization
            // succeeds. If it throws, processFrame never reaches a half-initialized engine.
            createdDetector.onDetectionResult = { detection, videoWidth, videoHeight ->
                handleDetectionResult(detection, videoWidth, videoHeight)
            }
            detector = createdDetector

            _isAutoDetectionEnabled.value = true
            if (SdkLogger.isEnabled()) {
                Log.i("VerifySDK", "[FaceDetectionManager] Initialized successfully, auto-detection enabled")
            }
        } catch (e: CancellationException) {
            // The kotlinx coroutines CancellationException is this same class. Rethrowing it keeps
            // cancellation from being recorded as an initialization failure.
            throw e // Rethrow cancellation
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) {
                Log.e("VerifySDK", "[FaceDetectionManager] Initialization failed: ${e.message}")
            }
            autoDetectionFailureReason = e.message ?: e.javaClass.simpleName
            _isAutoDetectionEnabled.value = false
            _currentInstruction.value = FaceInstruction.PLACE_HEAD_PHOTO
        }
    }

    /**
     * Process a camera frame for face detection.
     */
    fun processFrame(bitmap: Bitmap, timestampMs: Long, videoWidth: Float, videoHeight: Float, rotationDegrees: Int = 0) {
        // Frames are dropped while auto-detection is disabled, including in photo mode.
        if (!_isAutoDetectionEnabled.value) return
        detector?.detectAsync(
            bitmap = bitmap,
            timestampMs = timestampMs,
            videoWidth = videoWidth,
            videoHeight = videoHeight,
            rotationDegrees = rotationDegrees
        )
    }

    // -- Detection result handling --

    private fun handleDetectionResult(detection: FaceDetectionResult?, videoWidth: Float, videoHeight: Float) {
        // Thresholds relax as soon as one stable aligned frame has been counted. A face that has
        // started a hold can drift slightly without losing it.
        val result = getDetectionFeedback(detection, videoWidth, videoHeight, consecutiveAlignments > 0)

        // Update counters and check for auto-capture
        val (instruction, score) = updateCounters(result, detection, videoWidth, videoHeight)
        _alignmentScore.value = score

        // Listeners are notified only on a change, not on every frame.
        if (_currentInstruction.value != instruction) {
            _currentInstruction.value = instruction
            onInstructionChange?.invoke(instruction)
        }
    }

    /**
     * Evaluates a detection result against the guide area criteria.
     *
     * 1. Not detected/invalid → PLACE_HEAD (score 0.0)
     * 2. Face centre outside the allowed range → PLACE_HEAD (score 0.0)
     * 3. Face too small/low confidence → MOVE_CLOSER (score 0.85)
     * 4. Face not frontal → FACE_CAMERA (score 0.5)
     * 5. All good → HOLD_ON (score 1.0)
     *
     * @param isInGraceOrProgress  true while a hold is in progress; widens the range and
     * lowers the size and confidence thresholds
     */
    private fun getDetectionFeedback(
        detection: FaceDetectionResult?,
        videoWidth: Float,
        videoHeight: Float,
        isInGraceOrProgress: Boolean
    ): Pair<FaceInstruction, Float> {
        // 1. Not detected or invalid → PLACE_HEAD
        if (detection == null) {
            return Pair(FaceInstruction.PLACE_HEAD, 0f)
        }
        if (detection.isInvalidForCapture(videoWidth, videoHeight)) {
            return Pair(FaceInstruction.PLACE_HEAD, 0f)
        }

        // Compute common metrics
        val (centerX, centerY) = detection.normalizedCenter(videoWidth, videoHeight)
        val areaPercent = detection.areaPercentage(videoWidth, videoHeight)

        // Relaxed thresholds only while a hold is in progress
        val rangeRelaxation = if (isInGraceOrProgress) holdingRangeRelax else 0f
        val sizeRelaxation = if (isInGraceOrProgress) holdingAreaRelax else 1.0f
        val scoreRelaxation = if (isInGraceOrProgress) holdingScoreRelax else 0.0f
        val moveCloserScore = 0.85f

        // The range widens by 0.04 on every side during a hold. All bounds are strict, so a centre
        // exactly on a bound fails.
        val effectiveXMin = FaceRange.xMin - rangeRelaxation
        val effectiveXMax = FaceRange.xMax + rangeRelaxation
        val effectiveYMin = FaceRange.yMin - rangeRelaxation
        val effectiveYMax = FaceRange.yMax + rangeRelaxation
        
        // Base thresholds: area above 0.09 and confidence above 0.85. During a hold these become
        // 0.072 and 0.80.
        val effectiveMinArea = sizeRelaxation * 0.09f
        val effectiveMinScore = 0.85f - scoreRelaxation

        // 2. Position check → PLACE_HEAD
        if (!(centerX > effectiveXMin && centerX < effectiveXMax &&
            centerY > effectiveYMin && centerY < effectiveYMax)) {
            return Pair(FaceInstruction.PLACE_HEAD, 0f)
        }

        // 3. Face too small/low confidence → MOVE_CLOSER
        if (!(areaPercent > effectiveMinArea && detection.confidence > effectiveMinScore)) {
            // The 0.85 score for MOVE_CLOSER is a fixed value, shared by name with nothing else.
            return Pair(FaceInstruction.MOVE_CLOSER, moveCloserScore)
        }

        // 4. Frontal check → FACE_CAMERA
        if (!isFaceFrontal(detection.keypoints)) {
            return Pair(FaceInstruction.FACE_CAMERA, 0.5f)
        }

        // 5. All good → HOLD_ON
        return Pair(FaceInstruction.HOLD_ON, 1.0f)
    }

    // -- Counter logic --

    /**
     * Grace-pause: when alignment has started and a frame fails, report HOLD_ON and pause
     * the timer for up to [graceFrameLimit] frames. Otherwise runs [onReset] and returns [feedback].
     */
    private fun holdProgressOrReset(
        feedback: Pair<FaceInstruction, Float>,
        onReset: () -> Unit
    ): Pair<FaceInstruction, Float> {
        // Grace applies only once a hold has begun. Up to graceFrameLimit (6) failing frames in a
        // row report HOLD_ON. The timer stays paused and consecutiveAlignments is neither raised
        // nor cleared.
        if (consecutiveAlignments > 0 && graceFramesLeft > 0) {
            graceFramesLeft--
            if (gracePauseStart == null) {
                // Only the first failing frame of a run sets the pause start. Later failures in
                // the same run keep the original time.
                gracePauseStart = System.currentTimeMillis()
            }
            return Pair(FaceInstruction.HOLD_ON, 1.0f)
        }
        // Refilled here, but onReset then runs. resetCounters sets it back to 0, and the other
        // reset lambdas zero consecutiveAlignments. Either way grace is unusable until the next
        // stable frame refills it.
        graceFramesLeft = graceFrameLimit
        gracePauseStart = null
        onReset()
        return feedback
    }

    private fun updateCounters(
        feedback: Pair<FaceInstruction, Float>,
        detection: FaceDetectionResult?,
        videoWidth: Float,
        videoHeight: Float
    ): Pair<FaceInstruction, Float> {
        val instruction = feedback.first

        when (instruction) {
            FaceInstruction.HOLD_ON -> {
                // The diff must be taken before previousDetection is overwritten on the next line.
                // Otherwise it would compare the frame with itself.
                val diff = stabilityDiff(detection, videoWidth, videoHeight)
                previousDetection = detection

                val threshold = if (consecutiveAlignments > 0) stabilityThresholdLoose else stabilityThresholdTight
                // Stability needs a previous detection. The first HOLD_ON frame after a reset only
                // seeds previousDetection, so counting starts on the second consecutive aligned
                // frame.
                val stable = diff != null && diff < threshold

                return if (stable) {
                    graceFramesLeft = graceFrameLimit
                    consecutiveAlignments++
                    consecutiveMisalignments = 0
                    consecutiveMoveCloser = 0
                    consecutiveFaceNotFrontal = 0

                    if (alignmentStartTime == null) {
                        alignmentStartTime = System.currentTimeMillis()
                        gracePauseStart = null
                    } else {
                        // Grace-paused time is added to the start, so paused frames do not count
                        // toward the duration. Example: start 10000, pause began at 10500, hold
                        // resumed at 10700. The start becomes 10200, excluding 200 ms.
                        gracePauseStart?.let { pauseStart ->
                            alignmentStartTime = alignmentStartTime?.plus(System.currentTimeMillis() - pauseStart)
                        }
                        gracePauseStart = null
                    }

                    val elapsed = alignmentStartTime?.let { System.currentTimeMillis() - it } ?: 0L
                    // More than 25 frames means at least 26 stable frames. At 30 fps that is about
                    // 867 ms, so the 1000 ms time gate usually decides, at around frame 30.
                    val hasEnoughFrames = consecutiveAlignments > requiredFrameCount
                    val hasEnoughTime = elapsed >= minAlignmentDurationMs

                    if (hasEnoughFrames && hasEnoughTime) {
                        // This runs inside handleDetectionResult. RECOGNISED is returned so the
                        // published instruction stays RECOGNISED and is not sent again.
                        triggerAutoCapture()
                        return Pair(FaceInstruction.RECOGNISED, 1.0f)
                    }

                    feedback
                } else {
                    holdProgressOrReset(feedback) { resetCounters() }
                }
            }

            FaceInstruction.MOVE_CLOSER -> {
                previousDetection = detection
                return holdProgressOrReset(feedback) {
                    consecutiveMoveCloser++
                    consecutiveAlignments = 0
                    consecutiveMisalignments = 0
                    consecutiveFaceNotFrontal = 0
                    alignmentStartTime = null
                }
            }

            FaceInstruction.FACE_CAMERA -> {
                previousDetection = detection
                return holdProgressOrReset(feedback) {
                    consecutiveFaceNotFrontal++
                    consecutiveAlignments = 0
                    consecutiveMisalignments = 0
                    consecutiveMoveCloser = 0
                    alignmentStartTime = null
                }
            }

            else -> {
                // PLACE_HEAD and any other instruction
                return holdProgressOrReset(feedback) {
                    consecutiveMisalignments++
                    consecutiveAlignments = 0
                    consecutiveMoveCloser = 0
                    consecutiveFaceNotFrontal = 0
                    alignmentStartTime = null
                    // Only a lost or badly placed face clears the stability baseline. MOVE_CLOSER
                    // and FACE_CAMERA keep it, so stability is measured against their last box.
                    previousDetection = null
                }
            }
        }
    }

    /**
     * Manual capture delay in milliseconds.
     */
    val manualButtonDelay: Long = 5000L

    /**
     * Handle manual capture button press – sets instruction to RECOGNISED and resets the counters.
     */
    fun handleManualCapture() {
        // No onInstructionChange call is made here, and previousDetection is kept for the next
        // stability check.
        _currentInstruction.value = FaceInstruction.RECOGNISED
        resetCounters()
    }

    /**
     * Check if the face in the frame appears frontal based on keypoint geometry.
     *
     * Keypoint order used: 0 = right eye, 1 = left eye, 2 = nose
     */
    private fun isFaceFrontal(keypoints: List<FaceKeypoint>): Boolean {
        if (keypoints.size < 3) return true // can't verify, assume frontal

        val rightEye = keypoints[FaceKeypoint.RIGHT_EYE_INDEX]
        val leftEye = keypoints[FaceKeypoint.LEFT_EYE_INDEX]
        val nose = keypoints[FaceKeypoint.NOSE_TIP_INDEX]

        val eyeMidX = (rightEye.x + leftEye.x) / 2f
        val eyeDistance = abs(leftEye.x - rightEye.x)

        // A near-zero eye distance would blow up the ratios below. It is treated as frontal rather
        // than blocking the frame.
        if (eyeDistance < 0.01f) return true // degenerate case

        // Both ratios are divided by eye distance, so they do not depend on face size. Example:
        // eyes at x 0.4 and 0.6 with the nose at 0.55 gives 0.05 / 0.2 = 0.25. That is not below
        // 0.25, so the face is not frontal.
        val noseHorizontalDeviation = abs(nose.x - eyeMidX) / eyeDistance
        val eyeVerticalDiff = abs(rightEye.y - leftEye.y) / eyeDistance

        return noseHorizontalDeviation < 0.25f && eyeVerticalDiff < 0.30f
    }

    // -- Helpers --

    private fun resetCounters() {
        consecutiveAlignments = 0
        consecutiveMoveCloser = 0
        consecutiveMisalignments = 0
        consecutiveFaceNotFrontal = 0
        alignmentStartTime = null
        graceFramesLeft = 0
        gracePauseStart = null
    }

    /**
     * Returns the max normalized jitter between the current and previous detection boxes,
     * or null when there is no current or prior detection or no valid frame size.
     */
    private fun stabilityDiff(current: FaceDetectionResult?, videoWidth: Float, videoHeight: Float): Float? {
        val prev = previousDetection
        if (current == null || prev == null || videoWidth <= 0f || videoHeight <= 0f) return null

        val dxN = abs(prev.boundingBox.left - current.boundingBox.left) / videoWidth
        val dyN = abs(prev.boundingBox.top - current.boundingBox.top) / videoHeight
        val dwN = abs(prev.boundingBox.width() - current.boundingBox.width()) / videoWidth
        val dhN = abs(prev.boundingBox.height() - current.boundingBox.height()) / videoHeight
        // The largest of the four deltas decides. Example: a 13 px left shift on a 640 px frame
        // gives about 0.020. That passes the loose 0.035 limit but fails the tight 0.02 one.
        return maxOf(dxN, dyN, dwN, dhN)
    }

    private fun triggerAutoCapture() {
        // onInstructionChange is called directly here, because handleDetectionResult only notifies
        // when the value it sets differs. onAutoCapture runs before the counters are cleared.
        _currentInstruction.value = FaceInstruction.RECOGNISED
        onInstructionChange?.invoke(FaceInstruction.RECOGNISED)
        onAutoCapture?.invoke()
        resetCounters()
    }

    /**
     * Reset the instruction for the current face capture mode (PLACE_HEAD or PLACE_HEAD_PHOTO),
     * the alignment score and all counters.
     */
    fun reset() {
        _currentInstruction.value = if (_isAutoDetectionEnabled.value) {
            FaceInstruction.PLACE_HEAD
        } else {
            FaceInstruction.PLACE_HEAD_PHOTO
        }
        _alignmentScore.value = 0f
        resetCounters()
        // resetCounters leaves previousDetection alone. A full reset clears it, so the next hold
        // is not compared against an old box.
        previousDetection = null
    }

    fun cleanup() {
        // isAutoDetectionEnabled is left unchanged. Later frames reach no engine because detector
        // is null.
        detector?.cleanup()
        detector = null
    }
}
