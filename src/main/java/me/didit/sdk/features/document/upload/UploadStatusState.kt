package me.didit.sdk.features.document.upload

import me.didit.sdk.models.NextStepResponse
import me.didit.sdk.models.session.SessionCurrentStep

sealed class UploadStatusState {
    data object Idle : UploadStatusState()
    data object Uploading : UploadStatusState()
    data object Processing : UploadStatusState()
    data class Success(val response: NextStepResponse) : UploadStatusState() {
        val nextStep: SessionCurrentStep get() = response.nextStepEnum
    }
    data object NeedBack : UploadStatusState()  // FRONT done, need BACK
    data class Error(val message: String, val isRetryable: Boolean = true, val isWrongSide: Boolean = false) : UploadStatusState()
    /**
     * Specialized error for a document type that is not allowed for the given country.
     */
    data class DocumentNotAllowedError(
        val message: String,
        val documentType: String,
        val countryCode: String,
    ) : UploadStatusState()
    /**
     * The session moved on to a different verification step.
     */
    data class Advanced(val nextStep: SessionCurrentStep) : UploadStatusState()

    /**
     * NeedBack counts as complete, so a finished front upload reads as complete while the back is
     * still outstanding.
     */
    val isComplete: Boolean get() = this is Success || this is NeedBack || this is Advanced
    val isLoading: Boolean get() = this is Uploading || this is Processing
    /**
     * DocumentNotAllowedError also counts as an error, though unlike Error it has no isRetryable
     * flag.
     */
    val isError: Boolean get() = this is Error || this is DocumentNotAllowedError
}
