/*
 * Pairs each face-capture instruction with its string resource and derives the framing-guide state
 * that the guide shows for it.
 */
package me.didit.sdk.features.face.models

import me.didit.sdk.R

/**
 * Instructions shown during face capture
 */
enum class FaceInstruction(val stringRes: Int) {
    PLACE_HEAD(R.string.face_instruction_place_head),
    MOVE_CLOSER(R.string.face_instruction_move_closer),
    HOLD_ON(R.string.face_instruction_hold_on),
    RECOGNISED(R.string.face_instruction_recognised),
    FACE_CAMERA(R.string.face_instruction_face_camera),
    PLACE_HEAD_PHOTO(R.string.face_instruction_place_head_photo);

    /**
     * The when has no else branch, so adding an instruction forces a mapping here; two
     * instructions share SEARCHING and two share ADJUST.
     */
    fun getFramingState(): FaceFramingState = when (this) {
        PLACE_HEAD, PLACE_HEAD_PHOTO -> FaceFramingState.SEARCHING
        MOVE_CLOSER, FACE_CAMERA -> FaceFramingState.ADJUST
        HOLD_ON -> FaceFramingState.CAPTURING
        RECOGNISED -> FaceFramingState.SUCCESS
    }
}
