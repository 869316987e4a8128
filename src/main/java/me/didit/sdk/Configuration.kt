package me.didit.sdk

import me.didit.sdk.core.localization.SupportedLanguage

/**
 * Configuration options for the Didit SDK.
 *
 * @property languageLocale Preferred language/locale for UI.
 * @property fontFamily Optional custom font family name.
 * @property loggingEnabled Controls detailed logging.
 * @property showCloseButton Whether to show the close button in the verification UI.
 * @property showExitConfirmation Whether to show exit confirmation before closing.
 * @property closeOnComplete Whether to close automatically when verification completes.
 * @property defaultDocumentCamera Default camera lens for document verification.
 * @property defaultLivenessCamera Default camera lens for liveness/face verification.
 * @property showDocumentCameraSwitchButton Whether to show camera switch button in document verification step.
 * @property showLivenessCameraSwitchButton Whether to show camera switch button in liveness/face verification step.
 */
data class Configuration(
    val languageLocale: SupportedLanguage? = null,
    val fontFamily: String? = null,
    val loggingEnabled: Boolean = false,
    val showCloseButton: Boolean = true,
    val showExitConfirmation: Boolean = true,
    val closeOnComplete: Boolean = false,
    val defaultDocumentCamera: CameraLens = CameraLens.BACK,
    val defaultLivenessCamera: CameraLens = CameraLens.FRONT,
    val showDocumentCameraSwitchButton: Boolean = true,
    val showLivenessCameraSwitchButton: Boolean = true
) {
    companion object {
        /**
         * DEFAULT equals Configuration(); DEBUG differs only by enabling logging.
         */
        val DEFAULT = Configuration()
        val DEBUG = Configuration(loggingEnabled = true)
    }
}
