package me.didit.sdk.features.sandbox.ui

/**
 * Inner views the picker sheet swaps between.
 */
internal enum class SandboxPickerView {
  /** Step 1 — outcome status selection. */
  OUTCOME,
  /** Step 2 — trigger selection. */
  TRIGGER,
}
