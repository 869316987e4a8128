/*
 * Turns per-frame document detections from a detection engine into on-screen guidance, and fires
 * an automatic capture once the document has stayed well placed, steady and of acceptable quality
 * for long enough. `initialize` must run first. It obtains an engine, makes sure the model file is
 * available, and routes the engine's results into `handleDetectionResult`. After that,
 * `processFrame` keeps the latest bitmap and hands it to the engine. Each result is mapped into
 * view space and checked against `guideFrame` for aspect ratio, size and margins, then against a
 * sliding history for steadiness, and finally its crop is passed to `ImageQualityAnalyzer`.
 * Counters, a stable-start timestamp and a small grace budget, shared across calls, decide when
 * `onAutoCapture` runs. Everything the UI needs is published through StateFlows.
 */
package me.didit.sdk.core.ml

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import me.didit.sdk.core.utils.SdkLogger
import me.didit.sdk.features.document.camera.ImageProcessor
import java.util.concurrent.CancellationException
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow

/**
 * All per-capture bookkeeping lives in plain mutable fields shared by the engine callback,
 * `processFrame` and the reset methods; only the flows below are observable from outside.
 */
class DocumentDetectionManager {

    // State flows
    private val _state = MutableStateFlow<DetectionState>(DetectionState.Loading)
    val state: StateFlow<DetectionState> = _state.asStateFlow()

    var onInstructionChange: ((InstructionMessage) -> Unit)? = null

    /**
     * Is 0 when there is no document or the size or margins are off, 0.3 when the aspect ratio or
     * `guideFrame` is unusable, and 1 when position is good; grace frames also force it to 1.
     */
    private val _closenessScore = MutableStateFlow(0f)
    val closenessScore: StateFlow<Float> = _closenessScore.asStateFlow()

    /**
     * Becomes true only on a stable, well-placed frame after the first whose crop passes the
     * quality check.
     */
    private val _isScanning = MutableStateFlow(false)
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()

    private val _currentInstruction = MutableStateFlow(InstructionMessage.LOADING)
    val currentInstruction: StateFlow<InstructionMessage> = _currentInstruction.asStateFlow()

    // Detected bounding box in view coordinates
    private val _detectedBoundingBoxInViewCoords = MutableStateFlow<RectF?>(null)
    /**
     * Is null after a null detection or a reset; it holds an empty `RectF` when any view or video
     * dimension is not positive.
     */
    val detectedBoundingBoxInViewCoords: StateFlow<RectF?> = _detectedBoundingBoxInViewCoords.asStateFlow()

    // Manual capture button delay
    val manualButtonDelay: Double = 5.0

    /** Emits true once [manualButtonDelay] seconds have passed since collection began. */
    val manualCaptureAvailable: Flow<Boolean> = flow {
        // The flow is cold, so each collector waits its own 5.0 s × 1000 = 5000 ms before
        // receiving a single true.
        delay((manualButtonDelay * 1000).toLong())
        emit(true)
    }

    // Public properties
    var isBackSide: Boolean = false

    /**
     * Both view dimensions must be positive, otherwise `transformToViewCoordinates` returns an
     * empty rectangle and no position check can pass; `guideFrame` is expected in the same view
     * coordinates.
     */
    var viewWidth: Float = 0f
    var viewHeight: Float = 0f
    var guideFrame: RectF = RectF()

    // Auto detection
    private var detector: DocumentDetectorEngine? = null
    /**
     * Is true only after `initialize` fully succeeded, and false again after `cleanup`;
     * `processFrame` ignores frames while false.
     */
    val isAutoDetectionEnabled: Boolean get() = isAutoDetectionEnabled_
    private var isAutoDetectionEnabled_ = false

    // Reason why auto detection could not be initialized, if any
    var autoDetectionFailureReason: String? = null
        private set

    // Stable document detection
    private var stableStartTime: Long = 0
    /**
     * Counts consecutive stable, well-placed frames. Any value above 0 also marks the "holding"
     * phase, which relaxes every threshold and enables grace frames.
     */
    private var positionCounter = 0
    /**
     * Counts quality-accepted frames within the current run; a rejected crop sets it back to 0
     * while `positionCounter` keeps growing.
     */
    private var qualityCounter = 0

    // Grace period: temporarily "hold" the last detection when tracking briefly drops
    private var graceFramesLeft = 0
    /**
     * Records when the first grace frame of a pause was consumed, so the paused time can be left
     * out of the stable duration.
     */
    private var gracePauseStart: Long? = null  // when the current grace pause started

    /**
     * `processDetection` reads this to crop the quality region. While it is null, quality is never
     * analysed and `qualityCounter` cannot grow.
     */
    private var lastBitmap: Bitmap? = null

    // Callback for auto-capture
    var onAutoCapture: (() -> Unit)? = null

    // Document type: id_card vs passport
    var isPassport: Boolean = false
        set(value) {
            // Setting the flag swaps the thresholds immediately. The existing history is not
            // cleared; it is trimmed to the new window size on the next add.
            field = value
            config = if (value) DetectionConfig.PASSPORT else DetectionConfig.ID_CARD
        }

    private var config: DetectionConfig = DetectionConfig.ID_CARD

    private val passportAspectRatio = ImageProcessor.PASSPORT_ASPECT_RATIO
    private val idCardAspectRatio = ImageProcessor.ID_CARD_ASPECT_RATIO
    /**
     * The tolerance is relative to the target ratio. Passports get 0.1 more and holding frames
     * 0.05 more, so a holding passport allows 0.30.
     */
    private val aspectRatioTolerance = 0.15f

    /**
     * The relax factors apply only while holding. The minimum area drops to 0.65 × 0.8 = 0.52 of
     * the frame area, and the maximum width rises to 1.05 × 1.1 = 1.155 of the frame width.
     */
    private val holdingMinSizeRelax = 0.8f
    private val holdingMaxSizeRelax = 1.1f
    private val holdingMarginRelax = 1.3f
    private val holdingExtraAspectRatioTolerance = 0.05f
    private val holdingStabilityRelax = 1.5f

    // Temporal stability
    private val graceFrameLimit = 4
    private val detectionHistory = mutableListOf<DocumentDetectionResult>()

    /**
     * Compares every older entry with the current one using raw detector coordinates, normalised
     * by the unrotated video size. The largest of dx, dy, dW and dH is taken per pair, and it
     * returns Unstable at the first pair that reaches the threshold. For example, with videoWidth
     * 1000 an originX change of 20 gives 0.02, which is stable against a threshold of 0.02 × 1.5 =
     * 0.03 while holding.
     */
    private fun checkDocumentStability(
        current: DocumentDetectionResult,
        videoWidth: Float,
        videoHeight: Float,
    ): StabilityResult {
        detectionHistory.add(current)
        while (detectionHistory.size > config.stabilityWindowSize) {
            detectionHistory.removeAt(0)
        }

        // Fewer than three samples cannot be judged. Because the partial resets keep history, this
        // step can be skipped right after a brief drop.
        if (detectionHistory.size < 3) {
            return StabilityResult.NeedMoreFrames(detectionHistory.size, 3)
        }

        val holdMultiplier = if (positionCounter > 0) holdingStabilityRelax else 1f
        val effectiveStabilityThreshold = config.stabilityThreshold * holdMultiplier

        var maxVariation = 0f
        for (i in 0 until detectionHistory.size - 1) {
            val a = detectionHistory[i]
            val b = current
            val dx = abs(a.originX - b.originX) / videoWidth
            val dy = abs(a.originY - b.originY) / videoHeight
            val dW = abs(a.width - b.width) / videoWidth
            val dH = abs(a.height - b.height) / videoHeight
            val totalVariation = max(max(dx, dy), max(dW, dH))
            maxVariation = max(maxVariation, totalVariation)

            if (totalVariation >= effectiveStabilityThreshold) {
                return StabilityResult.Unstable(maxVariation)
            }
        }

        return StabilityResult.Stable(maxVariation)
    }

    /**
     * Consume a grace frame if available. Returns true if the caller should
     * keep the UI "glued" to the last known state (tracking briefly dropped).
     */
    private fun consumeGraceFrame(): Boolean {
        // Grace applies only while holding and while budget remains. It leaves state and counters
        // untouched and only pins the score and instruction, so the UI stays frozen on HOLD_STILL.
        if (positionCounter <= 0 || graceFramesLeft <= 0) return false
        graceFramesLeft--
        if (gracePauseStart == null) {
            gracePauseStart = System.currentTimeMillis()
        }
        _closenessScore.value = 1f
        _currentInstruction.value = InstructionMessage.HOLD_STILL
        return true
    }

    private fun getPositionFeedback(
        transformedRect: RectF,
        detection: DocumentDetectionResult,
        relaxed: Boolean,
    ): Pair<InstructionMessage, Float> {
        // The ratio comes from the view rectangle, falling back to the detector's own ratio when
        // the height is 0, for instance with the empty rectangle produced before the view size is
        // known.
        val targetRatio = if (isPassport) passportAspectRatio else idCardAspectRatio
        val detectionRatio = if (transformedRect.height() > 0) {
            transformedRect.width() / transformedRect.height()
        } else {
            detection.aspectRatio
        }

        val tolerance = aspectRatioTolerance + (if (isPassport) 0.1f else 0f) +
                (if (relaxed) holdingExtraAspectRatioTolerance else 0f)
        // For example, a detected ratio of 1.2 × target gives a diff of 0.2. That fails the 0.15
        // ID-card tolerance but passes the 0.25 passport tolerance.
        val ratioDiff = abs(detectionRatio - targetRatio) / targetRatio
        if (ratioDiff > tolerance) {
            return Pair(InstructionMessage.PLACE_DOCUMENT, 0.3f)
        }

        val frameArea = guideFrame.width() * guideFrame.height()
        if (frameArea <= 0) {
            return Pair(InstructionMessage.PLACE_DOCUMENT, 0.3f)
        }

        val maxSizeRelax = if (relaxed) holdingMaxSizeRelax else 1f
        val minSizeRelax = if (relaxed) holdingMinSizeRelax else 1f
        val detectionArea = transformedRect.width() * transformedRect.height()
        val detectionWidth = transformedRect.width()
        val detectionHeight = transformedRect.height()

        // Oversize is tested per side before undersize is tested by area. For a 1000×600 guide,
        // width may reach 1050 and height 660, and the area must be at least 600000 × 0.65 =
        // 390000.
        val maxWidth = guideFrame.width() * 1.05f * maxSizeRelax
        val maxHeight = guideFrame.height() * 1.1f * maxSizeRelax
        if (detectionWidth > maxWidth || detectionHeight > maxHeight) {
            return Pair(InstructionMessage.MOVE_AWAY, 0f)
        }

        val minArea = frameArea * 0.65f * minSizeRelax
        if (detectionArea < minArea) {
            return Pair(InstructionMessage.MOVE_CLOSER, 0f)
        }

        // Position check
        var extraVerticalTolerance = 0.2f
        // View y grows downward, so this is true when the detection's bottom edge sits above the
        // guide's bottom edge. In that case both margins allow 20%; otherwise vertical allows 15%
        // and horizontal 10%.
        var extraHorizontalTolerance = 0.2f
        val bottomCutOff = transformedRect.bottom < guideFrame.bottom
        if (!bottomCutOff) {
            extraVerticalTolerance = 0.15f
            extraHorizontalTolerance = 0.1f
        }

        if (relaxed) {
            extraVerticalTolerance *= holdingMarginRelax
            extraHorizontalTolerance *= holdingMarginRelax
        }

        // Only inward gaps are measured. A rectangle extending past the guide gives negative diffs
        // and passes here, limited only by the size check. With a 1000-wide guide at 10%, a left
        // edge 150 px inside exceeds the 100 px allowance, so the result is MOVE_RIGHT.
        val leftDiff = transformedRect.left - guideFrame.left
        val rightDiff = guideFrame.right - transformedRect.right
        val allowedHorizontalDiff = guideFrame.width() * extraHorizontalTolerance

        // Horizontal checks run before vertical ones, and the first failing edge decides the
        // instruction.
        if (leftDiff > allowedHorizontalDiff) return Pair(InstructionMessage.MOVE_RIGHT, 0f)
        if (rightDiff > allowedHorizontalDiff) return Pair(InstructionMessage.MOVE_LEFT, 0f)

        val topDiff = transformedRect.top - guideFrame.top
        val bottomDiff = guideFrame.bottom - transformedRect.bottom
        val allowedVerticalDiff = guideFrame.height() * extraVerticalTolerance

        if (topDiff > allowedVerticalDiff) return Pair(InstructionMessage.MOVE_DOWN, 0f)
        if (bottomDiff > allowedVerticalDiff) return Pair(InstructionMessage.MOVE_UP, 0f)

        return Pair(InstructionMessage.HOLD_STILL, 1f)
    }

    /**
     * Receives every engine result through the callback installed in `initialize`; a null result
     * means no document was found in the frame.
     */
    internal fun handleDetectionResult(
        result: DocumentDetectionResult?,
        videoWidth: Float,
        videoHeight: Float,
    ) {
        if (result == null) {
            // Grace period: if we're in a capture sequence but tracking briefly
            // drops, hold the current UI state instead of clearing.
            if (consumeGraceFrame()) return

            // Clears everything the UI shows and ends the run. The history is kept so stability
            // can be judged again quickly.
            updateState(DetectionState.NoDocument)
            _closenessScore.value = 0f
            _isScanning.value = false
            _detectedBoundingBoxInViewCoords.value = null
            _currentInstruction.value =
                if (isBackSide) InstructionMessage.PLACE_DOCUMENT_BACK
                else InstructionMessage.PLACE_DOCUMENT
            resetCountersButKeepHistory()
            return
        }

        processDetection(result, videoWidth, videoHeight)
    }

    /**
     * `stableStartTime` is in milliseconds, so the difference is divided by 1000 before comparing
     * it with the seconds value in `config.minimumStableTime`.
     */
    private fun hasElapsedMinimumStableTime(): Boolean {
        if (stableStartTime == 0L) return false
        val elapsed = (System.currentTimeMillis() - stableStartTime).toDouble() / 1000.0
        return elapsed >= config.minimumStableTime
    }

    private fun processDetection(
        result: DocumentDetectionResult,
        videoWidth: Float,
        videoHeight: Float,
    ) {
        // The box is published before any check, so an overlay follows the document even when the
        // frame is rejected.
        val transformed = transformToViewCoordinates(result, videoWidth, videoHeight)
        _detectedBoundingBoxInViewCoords.value = transformed

        // This is captured before this frame changes any counter; a run already in progress judges
        // the new frame with relaxed limits.
        val isHoldingRecovery = positionCounter > 0
        val (feedbackMessage, score) = getPositionFeedback(transformed, result, isHoldingRecovery)

        // Both 0 and 0.3 count as a failed position.
        if (score < 1.0f) {
            // Grace period: freeze UI for a few frames when the position score drops.
            if (consumeGraceFrame()) return

            _closenessScore.value = score
            updateState(DetectionState.Detected(score))
            _isScanning.value = false
            _currentInstruction.value = feedbackMessage
            resetCountersButKeepHistory()
            return
        }

        // Position is good
        _closenessScore.value = score

        val stabilityResult = checkDocumentStability(result, videoWidth, videoHeight)

        when (stabilityResult) {
            is StabilityResult.NeedMoreFrames -> {
                updateState(DetectionState.Aligned)
                _currentInstruction.value = InstructionMessage.HOLD_STILL
                return
            }
            is StabilityResult.Unstable -> {
                // Removing the just-added sample keeps one jittery frame from making the following
                // frames look unstable while the UI is held.
                if (consumeGraceFrame()) {
                    // Drop the unstable sample while holding the current state
                    detectionHistory.removeLastOrNull()
                    return
                }
                updateState(DetectionState.Detected(score))
                _isScanning.value = false
                _currentInstruction.value = InstructionMessage.HOLD_STILL
                resetCountersButKeepHistory()
                return
            }
            is StabilityResult.Stable -> {}
        }

        // When steadiness resumes after a grace pause, the timer start moves forward by the pause
        // length. For example, a start at 10000, a pause beginning at 11000 and stability again at
        // 11300 move the start to 10300, so at 12000 the elapsed time is 1.7 s.
        if (stableStartTime == 0L) {
            stableStartTime = System.currentTimeMillis()
            gracePauseStart = null
        } else {
            val pauseStart = gracePauseStart
            if (pauseStart != null) {
                stableStartTime += System.currentTimeMillis() - pauseStart
            }
            gracePauseStart = null
        }
        // Each stable frame refills the grace budget, so the four-frame limit applies per gap
        // rather than per run.
        graceFramesLeft = graceFrameLimit

        positionCounter++

        if (positionCounter > 1) {
            // Quality is analysed only from the second stable frame on. This means
            // `qualityCounter` never exceeds `positionCounter` − 1.
            val bitmap = lastBitmap
            if (bitmap != null) {
                val docRect = Rect(
                    result.originX.toInt(),
                    result.originY.toInt(),
                    (result.originX + result.width).toInt(),
                    (result.originY + result.height).toInt()
                )
                // The crop uses raw detector coordinates truncated to whole pixels, clamped to the
                // bitmap so a box partly off-frame still gives a bounded region.
                docRect.left = max(0, docRect.left)
                docRect.top = max(0, docRect.top)
                docRect.right = min(bitmap.width, docRect.right)
                docRect.bottom = min(bitmap.height, docRect.bottom)

                val qualityResult = ImageQualityAnalyzer.analyze(bitmap, docRect)

                if (qualityResult.isAcceptable) {
                    qualityCounter++
                    updateState(DetectionState.Scanning)
                    _isScanning.value = true
                    _currentInstruction.value = InstructionMessage.HOLD_STILL
                } else {
                    updateState(DetectionState.Aligned)
                    _isScanning.value = false
                    _currentInstruction.value = qualityResult.primaryIssue ?: InstructionMessage.HOLD_STILL
                    qualityCounter = 0
                }
            }
        } else {
            updateState(DetectionState.Aligned)
            _currentInstruction.value = InstructionMessage.HOLD_STILL
        }

        // Both counts and the minimum stable time must hold on the same frame. For example,
        // required counts of 5 and 3 would need at least five stable frames, three of which passed
        // quality.
        val hasRequiredFrames = positionCounter >= config.requiredPositionCount &&
                qualityCounter >= config.requiredQualityCount
        val hasMinimumStableTime = hasElapsedMinimumStableTime()

        if (hasRequiredFrames && hasMinimumStableTime) {
            triggerAutoCapture()
        }
    }

    /**
     * Unlike `resetCountersButKeepHistory`, this also clears the history, so the next capture
     * starts with no samples at all.
     */
    private fun resetCounters() {
        positionCounter = 0
        qualityCounter = 0
        stableStartTime = 0
        graceFramesLeft = 0
        gracePauseStart = null
        detectionHistory.clear()
    }

    /** Reset counters but keep detectionHistory intact (for grace period recovery). */
    private fun resetCountersButKeepHistory() {
        // History survives so a run broken by one bad frame can pass the stability check again
        // without waiting for three fresh samples.
        positionCounter = 0
        qualityCounter = 0
        stableStartTime = 0
        graceFramesLeft = 0
        gracePauseStart = null
        // detectionHistory preserved
    }

    /**
     * Rotates the box inside the frame and swaps the frame dimensions for quarter turns. With a
     * 640×480 frame and a box at (100,50) sized 200×100, a 90° turn gives origin (480−50−100, 100)
     * = (330, 100), size 100×200, in a 480×640 frame. Any other angle, including 360 or negatives,
     * returns the input unchanged.
     */
    private fun rotateBoundingBox(
        result: DocumentDetectionResult,
        videoWidth: Float,
        videoHeight: Float,
        rotationDegrees: Int,
    ): Triple<DocumentDetectionResult, Float, Float> {
        return when (rotationDegrees) {
            90 -> {
                val rotated = result.copy(
                    originX = videoHeight - result.originY - result.height,
                    originY = result.originX,
                    width = result.height,
                    height = result.width
                )
                Triple(rotated, videoHeight, videoWidth)
            }
            180 -> {
                val rotated = result.copy(
                    originX = videoWidth - result.originX - result.width,
                    originY = videoHeight - result.originY - result.height
                )
                Triple(rotated, videoWidth, videoHeight)
            }
            270 -> {
                val rotated = result.copy(
                    originX = result.originY,
                    originY = videoWidth - result.originX - result.width,
                    width = result.height,
                    height = result.width
                )
                Triple(rotated, videoHeight, videoWidth)
            }
            else -> Triple(result, videoWidth, videoHeight)
        }
    }

    /**
     * Maps the rotated frame onto the view with aspect fill and centred cropping. For a 480×640
     * frame and a 1080×1920 view, scaleX is 2.25 and scaleY is 3, so the scale is 3. The scaled
     * frame is 1440×1920, giving offsetX 180 and offsetY 0.
     */
    private fun transformToViewCoordinates(
        result: DocumentDetectionResult,
        videoWidth: Float,
        videoHeight: Float,
    ): RectF {
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return RectF()
        }

        // The rotation comes from the engine's `currentRotation`, not directly from the argument
        // passed to `processFrame`.
        val rotationDegrees = detector?.currentRotation ?: 0
        val (rotatedResult, rotatedVideoWidth, rotatedVideoHeight) =
            rotateBoundingBox(result, videoWidth, videoHeight, rotationDegrees)

        val scaleX = viewWidth / rotatedVideoWidth
        val scaleY = viewHeight / rotatedVideoHeight
        val scale = max(scaleX, scaleY)

        val offsetX = (rotatedVideoWidth * scale - viewWidth) / 2
        val offsetY = (rotatedVideoHeight * scale - viewHeight) / 2

        return RectF(
            rotatedResult.originX * scale - offsetX,
            rotatedResult.originY * scale - offsetY,
            (rotatedResult.originX + rotatedResult.width) * scale - offsetX,
            (rotatedResult.originY + rotatedResult.height) * scale - offsetY
        )
    }

    /**
     * The captured state is set before `onAutoCapture` runs, and the counters are reset
     * afterwards. The next frames start a new run from an empty history.
     */
    private fun triggerAutoCapture() {
        if (SdkLogger.isEnabled()) Log.i("DiditSDK", "[DetectionManager] Auto-capture triggered!")

        // Show captured state
        _state.value = DetectionState.Captured
        _currentInstruction.value = InstructionMessage.CAPTURED
        _isScanning.value = false

        onAutoCapture?.invoke()

        // Reset for next capture
        resetCounters()
    }

    private fun updateState(newState: DetectionState) {
        _state.value = newState
    }

    /**
     * Initialize the document detection engine (downloads model if needed)
     * Call this once before processing frames
     */
    suspend fun initialize(context: Context) {
        // Must complete before frames are processed. If no engine is available, the state becomes
        // Error while `autoDetectionFailureReason` stays null.
        autoDetectionFailureReason = null

        // Get a detection engine, if one is available
        val detector = DocumentDetectorEngineLoader.create()
        if (detector == null) {
            isAutoDetectionEnabled_ = false
            _state.value = DetectionState.Error(true)
            return
        }

        // Update UI to loading state
        _state.value = DetectionState.Loading
        _currentInstruction.value = InstructionMessage.LOADING

        // Cancellation is rethrown so a cancelled caller's coroutine is not recorded as a failed
        // initialisation; any other exception disables auto detection and stores its message or
        // class name.
        try {
            // Step 1: Download/ensure model is available
            val modelFile = withContext(Dispatchers.IO) {
                ModelDownloader.ensureModelAvailable(context)
            }

            if (modelFile == null) {
                if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[DetectionManager] Model download failed")
                autoDetectionFailureReason = "Document detection model download failed"
                isAutoDetectionEnabled_ = false
                _state.value = DetectionState.Error(true)
                return
            }

            // Step 2: Initialize detection engine
            withContext(Dispatchers.IO) {
                detector.initialize(modelFile, context)
            }

            // Step 3: Set up callback
            detector.onDetectionResult = { result, videoWidth, videoHeight ->
                handleDetectionResult(result, videoWidth, videoHeight)
            }

            // The engine is stored only after download, initialisation and callback wiring have
            // all succeeded, so `processFrame` cannot reach a half-ready engine.
            this@DocumentDetectionManager.detector = detector
            isAutoDetectionEnabled_ = true

            // Set ready state
            _state.value = DetectionState.Ready
            _currentInstruction.value =
                if (isBackSide) InstructionMessage.PLACE_DOCUMENT_BACK
                else InstructionMessage.PLACE_DOCUMENT

            if (SdkLogger.isEnabled()) Log.i("DiditSDK", "[DetectionManager] Initialized successfully (GPU: ${detector.isUsingGPU})")
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (SdkLogger.isEnabled()) Log.e("DiditSDK", "[DetectionManager] Initialization failed: ${e.message}")
            autoDetectionFailureReason = e.message ?: e.javaClass.simpleName
            isAutoDetectionEnabled_ = false
            _state.value = DetectionState.Error(true)
        }
    }

    /**
     * Process a camera frame for document detection
     *
     * @param bitmap The camera frame as a Bitmap (for quality analysis)
     * @param timestampMs Frame timestamp for detection
     * @param videoWidth Width of the video/frame (not used here)
     * @param videoHeight Height of the video/frame (not used here)
     * @param rotationDegrees Rotation of the bitmap in degrees (0, 90, 180, 270)
     */
    fun processFrame(bitmap: Bitmap, timestampMs: Long, videoWidth: Float, videoHeight: Float, rotationDegrees: Int = 0) {
        // The `videoWidth` and `videoHeight` arguments are ignored; the engine receives the
        // bitmap's own dimensions, which later drive the stability normalisation and view mapping.
        val detectorEngine = detector
        if (!isAutoDetectionEnabled_ || detectorEngine == null) return

        // Store bitmap for quality analysis during detection callback
        lastBitmap = bitmap

        // Pass bitmap dimensions and rotation to detection engine
        detectorEngine.detectAsync(bitmap, timestampMs, bitmap.width.toFloat(), bitmap.height.toFloat(), rotationDegrees)
    }

    /**
     * Reset detection state for a fresh capture
     */
    fun reset() {
        // Clears the run and shows Ready or Error depending on whether auto detection is enabled.
        // It does not touch `graceFramesLeft` or `gracePauseStart`.
        positionCounter = 0
        qualityCounter = 0
        stableStartTime = 0
        detectionHistory.clear()
        _state.value = if (isAutoDetectionEnabled) DetectionState.Ready else DetectionState.Error(true)
        _closenessScore.value = 0f
        _isScanning.value = false
        _detectedBoundingBoxInViewCoords.value = null
        _currentInstruction.value =
            if (isBackSide) InstructionMessage.PLACE_DOCUMENT_BACK
            else InstructionMessage.PLACE_DOCUMENT
    }

    /**
     * Clean up detection resources
     */
    fun cleanup() {
        // Releases the engine and drops the bitmap. `processFrame` becomes a no-op until
        // `initialize` succeeds again, while the flows keep their last values.
        detector?.cleanup()
        detector = null
        lastBitmap = null
        resetCounters()
        isAutoDetectionEnabled_ = false
        if (SdkLogger.isEnabled()) Log.i("DiditSDK", "[DetectionManager] Cleaned up")
    }

    /**
     * Handle manual capture (show captured state, then reset)
     */
    fun handleManualCapture() {
        // Show captured state
        _state.value = DetectionState.Captured
        // Shows the same captured display as auto-capture but does not invoke `onAutoCapture`; the
        // full counter reset then starts a new run.
        _currentInstruction.value = InstructionMessage.CAPTURED
        _isScanning.value = false

        // Reset detection counters for next capture
        resetCounters()
    }
}
