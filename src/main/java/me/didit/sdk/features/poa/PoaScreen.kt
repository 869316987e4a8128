/*
 * Names the two screens a PoaCoordinator switches between: SELECT, then UPLOAD.
 */
package me.didit.sdk.features.poa

enum class PoaScreen {
    SELECT,
    UPLOAD,
}
