package me.didit.sdk.features.face

/**
 * Navigation screens for face capture flow
 */
internal enum class FaceScreen {
    /**
     * INTRO is declared before CAPTURE; only these two screens exist.
     */
    INTRO,
    CAPTURE
}
