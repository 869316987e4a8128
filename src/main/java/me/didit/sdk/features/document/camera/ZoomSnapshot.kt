/*
 * Holds a bitmap together with a flag for whether it is visible.
 */
package me.didit.sdk.features.document.camera

import android.graphics.Bitmap

data class ZoomSnapshot(
    val bitmap: Bitmap,
    val isVisible: Boolean
)
