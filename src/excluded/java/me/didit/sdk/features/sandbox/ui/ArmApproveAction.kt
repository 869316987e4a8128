/*
 * Wraps armAndClose as a no-argument callback that always arms the fixed action "approve". It
 * passes along the captured scope, the three MutableState holders and onArmed.
 */
package me.didit.sdk.features.sandbox.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * Arms the "approve" action through [armAndClose].
 */
internal class ArmApproveAction(
  private val scope: CoroutineScope,
  private val pendingSlugDelegate: MutableState<String?>,
  private val armErrorDelegate: MutableState<Boolean>,
  private val isArmingDelegate: MutableState<Boolean>,
  private val onArmed: (action: String?) -> Unit,
) : () -> Unit {
  override fun invoke() {
    armAndClose(scope, pendingSlugDelegate, armErrorDelegate, isArmingDelegate, onArmed, "approve")
  }
}
