/*
 * Declares three phases, IN, HOLD and OUT, visible only within this module.
 */
package me.didit.sdk.ui.components

internal enum class ThinkingPhase { IN, HOLD, OUT }
