package me.didit.sdk.features.face.ui

import me.didit.sdk.core.network.EventService
import me.didit.sdk.models.SessionEventComponent
import me.didit.sdk.models.SessionEventStep

/**
 * Stateless singleton, so one instance can serve every session failure.
 */
internal object CameraErrorLogger : (Exception) -> Unit {
    /**
     * Reports an unexpected camera session failure as a camera error log
     * with the 'UNEXPECTED_CAMERA_ERROR' code.
     */
    override fun invoke(e: Exception) {
        // A null message falls back to the exception's simple class name, and the full class name
        // is always sent as extra data.
        EventService.cameraErrorLog(
            "UNEXPECTED_CAMERA_ERROR",
            SessionEventStep.FACE_PASSIVE_LIVENESS,
            SessionEventComponent.FACE_CAMERA,
            e.message ?: e::class.java.simpleName,
            mapOf(
                "exception_class" to e::class.java.name,
                "source" to "CameraManager.setupAndStartSession",
            ),
        )
    }
}
