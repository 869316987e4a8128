/*
 * Two capture sides, each mapping to its own instruction and title string resources and to the
 * matching DocumentSide shown in the status sheet.
 */
package me.didit.sdk.features.document.ui

import me.didit.sdk.R
import me.didit.sdk.features.document.components.DocumentSide

enum class DocumentCaptureSide {
    FRONT,
    BACK;

    val instructionResId: Int
        get() = when (this) {
            FRONT -> R.string.document_camera_front_instruction
            BACK -> R.string.document_camera_back_instruction
        }

    val statusSheetSide: DocumentSide
        get() = when (this) {
            FRONT -> DocumentSide.FRONT
            BACK -> DocumentSide.BACK
        }

    val titleResId: Int
        get() = when (this) {
            FRONT -> R.string.document_camera_front_title
            BACK -> R.string.document_camera_back_title
        }
}
