/*
 * Picks front or back camera; Configuration uses it for default lenses.
 */
package me.didit.sdk

enum class CameraLens {
    FRONT, 
    BACK
}
