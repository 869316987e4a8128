package me.didit.sdk.features.document

/**
 * Screens of the document step, in the order [DocumentCoordinator] moves through them.
 */
enum class DocumentScreen {
    SELECT,
    FRONT_SCAN,
    BACK_SCAN,
    FRONT_QUALITY_CHECK,
    BACK_QUALITY_CHECK,
    UPLOAD_FRONT,
    UPLOAD_BACK
}
