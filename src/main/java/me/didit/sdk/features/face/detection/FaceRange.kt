package me.didit.sdk.features.face.detection

/**
 * Where the centre of the face box may lie, as fractions of the frame's width and height, for the
 * face to count as inside the oval guide (which sits slightly above the middle of the screen).
 */
internal object FaceRange {
    const val xMin = 0.3f
    const val xMax = 0.7f
    const val yMin = 0.25f
    const val yMax = 0.65f
}
