/*
 * Enumerates image capture methods and maps wire strings to them.
 */
package me.didit.sdk.models.session

import com.google.gson.annotations.SerializedName

/** Image capture method options */
enum class ImageCaptureMethod(val value: String) {
    @SerializedName("CAMERA_SCAN")
    CAMERA_SCAN("CAMERA_SCAN"),

    @SerializedName("UPLOAD")
    UPLOAD("UPLOAD");

    companion object {
        /**
         * Case-insensitive match, and unknown strings give null.
         */
        fun from(value: String): ImageCaptureMethod? {
            return entries.find { it.value.equals(value, ignoreCase = true) }
        }

        /** Parse a list of capture method strings */
        fun fromList(values: List<String>?): List<ImageCaptureMethod> {
            // A null list means camera scan only, and unknown entries are dropped, so listOf("x")
            // gives an empty list.
            if (values == null) return listOf(CAMERA_SCAN)
            return values.mapNotNull { from(it) }
        }
    }
}
