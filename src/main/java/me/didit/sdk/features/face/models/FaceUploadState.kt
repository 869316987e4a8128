/*
 * Models a face image upload as a sealed hierarchy that moves from idle through uploading and
 * processing to success or error.
 */
package me.didit.sdk.features.face.models

import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.SessionCurrentStep

/**
 * State for face image upload
 */
sealed class FaceUploadState {
    data object Idle : FaceUploadState()
    data object Uploading : FaceUploadState()
    data object Processing : FaceUploadState()
    data class Success(val response: NextStepResponse) : FaceUploadState() {
        val nextStep: SessionCurrentStep?
            get() = response.nextStepEnum
    }
    data class Error(
        val message: String,
        val canRetry: Boolean,
        val nextStep: SessionCurrentStep? = null
    ) : FaceUploadState()

    /**
     * True only for Uploading and Processing; Idle, Success and Error all count as not loading.
     */
    val isLoading: Boolean
        get() = this is Uploading || this is Processing
}
