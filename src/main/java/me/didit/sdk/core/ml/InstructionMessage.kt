/*
 * Lists the instructions shown during document capture, each tied to an Android string resource ID
 * so its text comes from localized resources.
 */
package me.didit.sdk.core.ml

import me.didit.sdk.R

/**
 * Instruction messages shown to users during document capture.
 * Enum with resource ID for internationalization support.
 */
enum class InstructionMessage(val stringResId: Int) {
    LOADING(R.string.common_loading),
    PLACE_DOCUMENT(R.string.instruction_place_document),
    PLACE_DOCUMENT_BACK(R.string.instruction_place_document_back),
    MOVE_CLOSER(R.string.instruction_move_closer),
    MOVE_AWAY(R.string.instruction_move_away),
    MOVE_LEFT(R.string.instruction_move_left),
    MOVE_RIGHT(R.string.instruction_move_right),
    MOVE_UP(R.string.instruction_move_up),
    MOVE_DOWN(R.string.instruction_move_down),
    /**
     * The analyzer in this package returns PLACE_DOCUMENT, BLURRY, TOO_DARK, TOO_BRIGHT, GLARE and
     * this fallback when a frame fails its checks.
     */
    HOLD_STILL(R.string.instruction_hold_still),
    BLURRY(R.string.instruction_blurry),
    TOO_DARK(R.string.instruction_too_dark),
    TOO_BRIGHT(R.string.instruction_too_bright),
    GLARE(R.string.instruction_glare),
    SCANNING(R.string.instruction_scanning),
    CAPTURED(R.string.instruction_captured)
}
