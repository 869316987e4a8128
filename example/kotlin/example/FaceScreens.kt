/*
 * The face step's screens for the example host: from the intro, the user takes a selfie at the manual shutter (the
 * photo made in code: no camera here) or, for active liveness, goes through the page (see FaceUser).
 */
package example

import me.didit.sdk.features.face.FaceUser

val faceScreens = listOf(
    Screen("face intro", "Take a selfie") { FaceUser(this).passFaceStep() },
)
