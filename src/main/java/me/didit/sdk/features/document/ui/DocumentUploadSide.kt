/*
 * Maps each document side to its upload-title and take-photo string resources.
 */
package me.didit.sdk.features.document.ui

import me.didit.sdk.R

/**
 * Side of document being uploaded.
 */
internal enum class DocumentUploadSide {
    FRONT,
    BACK;

    /**
     * Exhaustive when: adding a side won't compile until both getters map it.
     */
    val titleResId: Int
        get() = when (this) {
            FRONT -> R.string.document_upload_front_title
            BACK -> R.string.document_upload_back_title
        }

    val takePhotoResId: Int
        get() = when (this) {
            FRONT -> R.string.document_take_photo_front
            BACK -> R.string.document_take_photo_back
        }
}
