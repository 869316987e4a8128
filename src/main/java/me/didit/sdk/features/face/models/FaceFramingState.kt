package me.didit.sdk.features.face.models

/**
 * State of the face framing guide
 */
enum class FaceFramingState {
    /**
     * Each FaceInstruction maps to exactly one of these states.
     */
    SEARCHING,
    ADJUST,
    CAPTURING,
    SUCCESS
}
